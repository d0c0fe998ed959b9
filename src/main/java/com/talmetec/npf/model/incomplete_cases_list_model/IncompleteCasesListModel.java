/*
 * Success flag plus a list of this package's Result, an empty subclass of the to-do list row.
 */
package com.talmetec.npf.model.incomplete_cases_list_model;

import java.util.List;

public class IncompleteCasesListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
