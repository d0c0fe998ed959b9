/*
 * Holds a nullable success flag and a message string; both have getters only.
 */
package com.talmetec.npf.model.upload_identity_proof_model;

public class UploadIdentityProofModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
