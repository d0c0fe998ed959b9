/*
 * Success flag plus a list of this package's Result rows; the list may be null or empty.
 */
package com.talmetec.npf.model.get_all_chat_list_model;

import java.util.List;

public class GetAllMessagesListModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
