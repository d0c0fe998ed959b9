/*
 * Wraps a success flag and a list of chat rows typed by this package's Result.
 */
package com.talmetec.npf.model.get_all_chat_model;

import java.util.List;

public class GetAllChatModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
