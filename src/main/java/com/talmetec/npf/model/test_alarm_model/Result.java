/*
 * Read-only pair of an int and a unique_code string.
 */
package com.talmetec.npf.model.test_alarm_model;

public class Result {
    private int id;
    private String unique_code;

    public int getId() {
        return id;
    }

    public String getUnique_code() {
        return unique_code;
    }
}
