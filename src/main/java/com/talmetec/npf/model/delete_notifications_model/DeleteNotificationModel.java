/*
 * Holds only a Boolean success flag, which stays null until filled.
 */
package com.talmetec.npf.model.delete_notifications_model;

public class DeleteNotificationModel {
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
