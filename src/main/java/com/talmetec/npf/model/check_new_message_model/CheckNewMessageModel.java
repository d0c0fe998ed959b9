/*
 * Pairs a nullable Boolean success flag with a list of message rows typed by this package's
 * Result.
 */
package com.talmetec.npf.model.check_new_message_model;

import java.util.List;

public class CheckNewMessageModel {
    private Boolean success;
    private List<Result> result;

    public Boolean getSuccess() {
        return success;
    }

    public List<Result> getResult() {
        return result;
    }
}
