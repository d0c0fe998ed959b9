/*
 * Success flag plus a list of this package's case rows, which three other packages reuse by
 * subclassing.
 */
package com.talmetec.npf.model.get_todo_list_model;

import java.util.List;

public class GetTodoListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
