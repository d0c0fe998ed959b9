/*
 * Read-only pair of a Boolean success and a message string, both null until filled.
 */
package com.talmetec.npf.model.request_for_ambulance_model;

public class RequestForAmbulanceModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
