/*
 * Mutable contact record of six strings, each with a getter and a setter, so callers build it
 * field by field.
 */
package com.talmetec.npf.model.local_emergency_contact_model;

public class LocalEmergencyContactModel {
    private String name;
    /**
     * number is a plain string; setNumber applies no format or length check.
     */
    private String number;
    private String email;
    private String relation;
    private String address;
    /**
     * image_path is only stored; this class never opens or checks the file it names.
     */
    private String image_path;

    public String getName() {
        return name;
    }

    /**
     * Like every setter here, stores any value, including null or an empty string, without
     * validation.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
