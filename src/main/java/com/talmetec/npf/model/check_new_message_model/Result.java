/*
 * Read-only row of eleven fields, three ints and eight strings, each exposed by a getter with no
 * setter.
 */
package com.talmetec.npf.model.check_new_message_model;

public class Result {
    private int user_id;
    private String message;
    private String type;
    private String image;
    private String thumb_image;
    /**
     * Both timestamps stay raw strings; no date parsing happens here, so any date handling is left
     * to callers.
     */
    private String updated_at;
    private String created_at;
    private int id;
    private String user_profile_pic;
    /**
     * status is an int here but a String in the send_chat_message_model row, so the two row types
     * are not interchangeable.
     */
    private int status;
    private String date_new;

    public int getUser_id() {
        return user_id;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public int getStatus() {
        return status;
    }

    public String getDate_new() {
        return date_new;
    }
}
