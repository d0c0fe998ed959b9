/*
 * Success flag and one nested Result, not a list; both may be null.
 */
package com.talmetec.npf.model.send_otp_model;

public class SendOtpModel {
    private Boolean success;
    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }
}
