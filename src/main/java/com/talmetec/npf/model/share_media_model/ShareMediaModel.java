/*
 * Holds a nullable success flag and a message string, neither writable.
 */
package com.talmetec.npf.model.share_media_model;

public class ShareMediaModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
