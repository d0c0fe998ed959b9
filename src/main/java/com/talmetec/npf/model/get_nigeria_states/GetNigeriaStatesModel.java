/*
 * Success flag, a message and a list of Result rows, each holding one state string; all fields are
 * read-only.
 */
package com.talmetec.npf.model.get_nigeria_states;

import java.util.List;

public class GetNigeriaStatesModel {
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
