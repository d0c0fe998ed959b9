/*
 * Success flag plus a list of this package's Result, which adds nothing to the to-do list row it
 * extends.
 */
package com.talmetec.npf.model.complete_cases_list_model;

import java.util.List;

public class CompleteCasesListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
