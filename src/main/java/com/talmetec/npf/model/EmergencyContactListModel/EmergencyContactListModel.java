/*
 * Wraps a list response: a nullable Boolean success flag and the emergency contact rows, each a
 * Result of this package.
 */
package com.talmetec.npf.model.EmergencyContactListModel;

import java.util.List;

public class EmergencyContactListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
