/*
 * Success flag plus an int emergency_status; the success getter is named getsuccess, in lower
 * case.
 */
package com.talmetec.npf.model.update_user_latlng_model;

public class UpdateUserLatLngModel {
    private Boolean success;
    private int emergency_status;

    public Boolean getsuccess() {
        return success;
    }

    public int getEmergency_status() {
        return emergency_status;
    }
}
