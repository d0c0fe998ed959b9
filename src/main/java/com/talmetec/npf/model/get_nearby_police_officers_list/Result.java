/*
 * Read-only row of five strings, two Double coordinates and an int, with getters only and
 * camelCase field names.
 */
package com.talmetec.npf.model.get_nearby_police_officers_list;

public class Result {
    private String name;
    private String rank;
    private String dept;
    private String profilePic;
    /**
     * Double wrappers can be null; assigning getLatitude() to a double unboxes it and throws
     * NullPointerException when the value is absent.
     */
    private Double latitude;
    private Double longitude;
    private String mobileNumber;
    private int userId;

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getDept() {
        return dept;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getUserId() {
        return userId;
    }
}
