/*
 * Same shape as VerifyOtpModel, but its Result is the police profile from this package; unboxing a
 * null success throws.
 */
package com.talmetec.npf.model.verify_police_otp_model;

public class VerifyPoliceOtpModel {
    private Boolean success;
    private String message;
    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }
}
