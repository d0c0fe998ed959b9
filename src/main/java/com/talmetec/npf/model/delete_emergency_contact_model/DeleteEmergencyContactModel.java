/*
 * Success flag and message holder; unboxing a null success in a condition throws
 * NullPointerException.
 */
package com.talmetec.npf.model.delete_emergency_contact_model;

public class DeleteEmergencyContactModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
