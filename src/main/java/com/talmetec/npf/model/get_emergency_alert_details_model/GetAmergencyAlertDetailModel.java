/*
 * Holds a success flag and a single Result object rather than a list.
 */
package com.talmetec.npf.model.get_emergency_alert_details_model;

public class GetAmergencyAlertDetailModel {
    private Boolean success;
    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }
}
