/*
 * Read-only result holding a Boolean success flag and a message string; neither has a setter.
 */
package com.talmetec.npf.model.add_emergency_contact_model;

public class AddEmergencyContactModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
