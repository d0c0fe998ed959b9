/*
 * Success flag, message and a list of Result rows, each carrying one localGovernment string;
 * nothing here is writable.
 */
package com.talmetec.npf.model.lga_list_model;

import java.util.List;

public class LgaListModel {
    private Boolean success;
    private String message;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }
}
