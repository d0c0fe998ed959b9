/*
 * Read-only record of a user's profile and tokens, carried inside VerifyOtpModel. Every field is
 * private and has no constructor or setter, so only reflection from outside the class can set one.
 * A field left unfilled reads 0 if it is an int and null if it is a String. The snake_case field
 * names are the names reflection sees, so renaming one leaves that value empty for any filling
 * that matches by name.
 */
package com.talmetec.npf.model.verify_otp_model;

public class Result {
    /**
     * registered and the other int fields read 0 when unfilled, so a stored 0 cannot be told apart
     * from a missing value.
     */
    private int registered;
    private int user_id_user_table;
    private int is_audio_available;
    private int is_document_uploaded;
    private String name;
    private String surname;
    private String email;
    private String profile_pic;
    private String country_code;
    private String mobile_number;
    private String dob;
    private String address;
    private String state;
    private String office_address;
    private String current_address;
    /**
     * gender is an int, and this class gives no meaning to its codes.
     */
    private int gender;
    private String hospital_name;
    private String blood_group;
    private String nhis_number;
    private String allergy;
    private String medicine;
    private String vital_info;
    /**
     * latitude and longitude are Strings that may be null, so callers must check them and parse
     * them before doing any arithmetic.
     */
    private String latitude;
    private String longitude;
    private String device_token;
    private String token;

    public int getRegistered() {
        return registered;
    }

    public int getUser_id_user_table() {
        return user_id_user_table;
    }

    public int getIs_audio_available() {
        return is_audio_available;
    }

    public int getIs_document_uploaded() {
        return is_document_uploaded;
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

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getDob() {
        return dob;
    }

    public String getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public String getOffice_address() {
        return office_address;
    }

    public String getCurrent_address() {
        return current_address;
    }

    public int getGender() {
        return gender;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public String getNhis_number() {
        return nhis_number;
    }

    public String getAllergy() {
        return allergy;
    }

    public String getMedicine() {
        return medicine;
    }

    public String getVital_info() {
        return vital_info;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getToken() {
        return token;
    }
}
