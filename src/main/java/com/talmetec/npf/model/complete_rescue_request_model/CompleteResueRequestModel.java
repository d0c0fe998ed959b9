/*
 * Holds a Boolean success that may be null and a message string, both read-only.
 */
package com.talmetec.npf.model.complete_rescue_request_model;

public class CompleteResueRequestModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
