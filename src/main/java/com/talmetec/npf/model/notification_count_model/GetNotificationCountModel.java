/*
 * Success flag, message and one nested Result, not a list, holding two ints and a helpline string.
 */
package com.talmetec.npf.model.notification_count_model;

public class GetNotificationCountModel {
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
