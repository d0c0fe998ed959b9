/*
 * Read-only holder of a nullable status flag and one Result, both null unless filled from outside.
 */
package com.talmetec.npf.model.vehicle_detail_model;

public class VehicleDetailModel {
    private Boolean status;
    private Result result;

    public Boolean getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }
}
