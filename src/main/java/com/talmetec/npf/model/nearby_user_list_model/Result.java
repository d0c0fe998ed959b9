/*
 * Read-only row of two Double coordinates, picture and name strings, an int and a mobile number
 * string.
 */
package com.talmetec.npf.model.nearby_user_list_model;

public class Result {
    /**
     * Coordinates are nullable Doubles; check for null before unboxing into double.
     */
    private Double latitude;
    private Double longitude;
    private String profile_pic;
    private String name;
    private int user_id;
    private String mobile_number;

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getName() {
        return name;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
