/*
 * Carries only a Boolean success flag, readable but not writable.
 */
package com.talmetec.npf.model.update_lat_lng_model;

public class UpdateLatLngModel {
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
