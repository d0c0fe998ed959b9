/*
 * Success flag and a single Result object rather than a list.
 */
package com.talmetec.npf.model.search_case_model;

public class SearchCaseModel {
    private Boolean success;
    private Result result;

    public Boolean getSuccess() {
        return success;
    }

    public Result getResult() {
        return result;
    }
}
