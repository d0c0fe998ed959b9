/*
 * Read-only row of an int, a string, an Integer type, an int registered and a string; type alone
 * can be null, and unboxing it into int then throws NullPointerException.
 */
package com.talmetec.npf.model.send_otp_model;

public class Result {
    private int id;
    private String email;
    private Integer type;
    private int registered;
    private String vehicle_registered;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Integer getType() {
        return type;
    }

    public int getRegistered() {
        return registered;
    }

    public String getVehicle_registered() {
        return vehicle_registered;
    }
}
