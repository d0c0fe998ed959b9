/*
 * Read-only pair of a success flag and a message; both stay null until filled.
 */
package com.talmetec.npf.model.contact_us_model;

public class ContactUsModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
