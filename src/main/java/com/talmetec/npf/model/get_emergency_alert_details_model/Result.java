/*
 * Read-only detail record of twenty-seven fields: twenty-three strings, three ints and a list of
 * File rows, each exposed by a getter with no setter.
 */
package com.talmetec.npf.model.get_emergency_alert_details_model;

import java.util.List;

public class Result {
    private String unique_code;
    private int user_id;
    private String name;
    private String surname;
    /**
     * country_code and mobile_number are kept as separate strings; this class never joins them.
     */
    private String country_code;
    private String mobile_number;
    private String profile_pic;
    private String types_of_problem;
    /**
     * person_count is a string, not a number, so arithmetic needs parsing first, which fails on
     * non-numeric text.
     */
    private String person_count;
    private String created_at;
    private String current_address;
    private String battery_label;
    private String dob;
    private String email;
    /**
     * gender is an int with no mapping defined here; 0 is also what an unfilled field reads as.
     */
    private int gender;
    /**
     * latitude and longitude are strings here, unlike the Double coordinates in the nearby rows;
     * Double.parseDouble throws NumberFormatException on malformed text and NullPointerException
     * on null.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String recording;
    private String hospital_name;
    private String nhis_number;
    private String allergy;
    private String medicine;
    private String blood_group;
    private String vital_info;
    /**
     * files may be null as well as empty, so a caller iterating it needs a null check first.
     */
    private List<File> files;
    /**
     * ea_id is an int separate from user_id; both read 0 when not filled.
     */
    private int ea_id;

    public String getUnique_code() {
        return unique_code;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getTypes_of_problem() {
        return types_of_problem;
    }

    public String getPerson_count() {
        return person_count;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrent_address() {
        return current_address;
    }

    public String getBattery_label() {
        return battery_label;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getRecording() {
        return recording;
    }

    public String getHospital_name() {
        return hospital_name;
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

    public String getBlood_group() {
        return blood_group;
    }

    public String getVital_info() {
        return vital_info;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it are seen by later callers of
     * this getter.
     */
    public List<File> getFiles() {
        return files;
    }

    public int getEa_id() {
        return ea_id;
    }
}
