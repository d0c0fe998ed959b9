/*
 * Success flag, message and one nested Result with a country code, picture string and an int.
 */
package com.talmetec.npf.model.register_user_model;

public class RegisterUserModel {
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
