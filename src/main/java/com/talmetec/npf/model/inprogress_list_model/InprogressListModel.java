/*
 * Wraps a success flag and a list of rows that reuse the to-do list case fields.
 */
package com.talmetec.npf.model.inprogress_list_model;

import java.util.List;

public class InprogressListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
