/*
 * Read-only success flag and message; success may be null when unfilled.
 */
package com.talmetec.npf.model.update_ice_contact_update_model;

public class UpdateIceContactModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
