/*
 * Carries a nullable success flag and a message string; neither field has a setter.
 */
package com.talmetec.npf.model.check_service_status_model;

public class CheckServiceStatusModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
