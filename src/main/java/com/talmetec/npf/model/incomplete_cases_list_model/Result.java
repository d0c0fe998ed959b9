package com.talmetec.npf.model.incomplete_cases_list_model;

/* The same case row as the to-do list's. */
public class Result extends com.talmetec.npf.model.get_todo_list_model.Result {
}
