/*
 * Success flag, an int status_code and a list of notification rows; status_code reads 0 when
 * unfilled.
 */
package com.talmetec.npf.model.notification_model;

import java.util.List;

public class NotificationModel {
    private Boolean success;
    private int status_code;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public int getStatus_code() {
        return status_code;
    }

    public List<Result> getResult() {
        return result;
    }
}
