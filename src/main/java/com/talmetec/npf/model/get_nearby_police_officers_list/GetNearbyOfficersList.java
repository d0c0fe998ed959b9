/*
 * Success flag plus a list of location rows from this package, each with Double coordinates.
 */
package com.talmetec.npf.model.get_nearby_police_officers_list;

import java.util.List;

public class GetNearbyOfficersList {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
