/*
 * Success flag plus a list of this package's rows, each with Double coordinates.
 */
package com.talmetec.npf.model.nearby_user_list_model;

import java.util.List;

public class NearbyUserListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
