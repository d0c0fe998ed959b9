/*
 * Read-only success flag and message; success is a Boolean that may be null.
 */
package com.talmetec.npf.model.incomplete_rescue_request_model;

public class IncompleteResueRequestModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
