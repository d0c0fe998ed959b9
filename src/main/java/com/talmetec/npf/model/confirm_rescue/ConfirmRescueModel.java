/*
 * Two read-only fields: a nullable Boolean success and a message string.
 */
package com.talmetec.npf.model.confirm_rescue;

public class ConfirmRescueModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
