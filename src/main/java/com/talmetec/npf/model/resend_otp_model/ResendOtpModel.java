/*
 * Carries only a nullable Boolean success flag, with no setter.
 */
package com.talmetec.npf.model.resend_otp_model;

public class ResendOtpModel {
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
