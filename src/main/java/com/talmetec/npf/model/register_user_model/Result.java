/*
 * Read-only row of two strings and an int; registered is an int, not a boolean, and reads 0 when
 * unfilled.
 */
package com.talmetec.npf.model.register_user_model;

public class Result {
    private String country_code;
    private String profile_pic;
    private int registered;

    public String getCountry_code() {
        return country_code;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public int getRegistered() {
        return registered;
    }
}
