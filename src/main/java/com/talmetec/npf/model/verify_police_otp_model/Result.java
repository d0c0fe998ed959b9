/*
 * Read-only profile record shaped like the one in verify_otp_model, but with police_id, rank, dept
 * and station in place of the medical fields. The fields are private and have no setters, so only
 * reflection from outside fills them. Unfilled ints read 0 and unfilled Strings read null. Both
 * Result classes share one simple name, so code that uses both must qualify one of them by its
 * package.
 */
package com.talmetec.npf.model.verify_police_otp_model;

public class Result {
    private int registered;
    private int user_id_user_table;
    private String name;
    private String surname;
    private String email;
    private String country_code;
    private String mobile_number;
    private String address;
    private String state;
    private String police_id;
    private String rank;
    private String dept;
    private String station;
    private String profile_pic;
    private String dob;
    /**
     * gender is an int here too, so 0 also stands for a missing value.
     */
    private int gender;
    private String device_token;
    private String token;

    public int getRegistered() {
        return registered;
    }

    public int getUser_id_user_table() {
        return user_id_user_table;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getPolice_id() {
        return police_id;
    }

    public String getRank() {
        return rank;
    }

    public String getDept() {
        return dept;
    }

    public String getStation() {
        return station;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getDob() {
        return dob;
    }

    public int getGender() {
        return gender;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getToken() {
        return token;
    }
}
