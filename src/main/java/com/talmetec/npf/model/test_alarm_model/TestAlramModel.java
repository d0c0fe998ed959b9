/*
 * Success flag, message and one nested Result holding an int and a unique_code string.
 */
package com.talmetec.npf.model.test_alarm_model;

public class TestAlramModel {
    private Boolean success;
    private String message;
    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }
}
