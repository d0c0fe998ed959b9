/*
 * Notification row of eight fields where only status has a setter, so it is the one field a caller
 * can change after the row is filled.
 */
package com.talmetec.npf.model.notification_model;

public class Result {
    private String profile_pic;
    private String message_type;
    private String message;
    private String created_at;
    /**
     * status is a primitive int; setStatus overwrites it in place, and every holder of the same
     * object sees the change.
     */
    private int status;
    private int notification_id;
    private String notification_media;
    /**
     * emergency_alert_id is an int and reads 0 when absent.
     */
    private int emergency_alert_id;

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public String getNotification_media() {
        return notification_media;
    }

    public int getEmergency_alert_id() {
        return emergency_alert_id;
    }
}
