/*
 * Read-only success flag and message string, both null until filled.
 */
package com.talmetec.npf.model.log_out_model;

public class LogOutModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
