/*
 * Read-only contact row of one int and six strings, each exposed by a getter with no setter.
 */
package com.talmetec.npf.model.EmergencyContactListModel;

public class Result {
    /**
     * No code here assigns it, so it stays 0 unless filled from outside the class.
     */
    private int id;
    private String name;
    private String mobile_number;
    private String email;
    private String relation;
    private String address;
    /**
     * Picture reference kept as a string; like every string field here it may be null.
     */
    private String contact_pic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getEmail() {
        return email;
    }

    public String getRelation() {
        return relation;
    }

    public String getAddress() {
        return address;
    }

    public String getContact_pic() {
        return contact_pic;
    }
}
