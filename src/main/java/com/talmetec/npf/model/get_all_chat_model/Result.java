/*
 * Mutable chat row with the same eleven fields as check_new_message_model's Result, but unlike
 * that row each field here has a setter, so callers can build or change rows locally.
 */
package com.talmetec.npf.model.get_all_chat_model;

public class Result {
    /**
     * user_id is a primitive int, so a row built without setUser_id reports 0.
     */
    private int user_id;
    private String message;
    private String type;
    private String image;
    /**
     * thumb_image and image are separate strings; setting one leaves the other unchanged.
     */
    private String thumb_image;
    private String updated_at;
    /**
     * Kept as text; setCreated_at stores whatever string it gets without checking its format.
     */
    private String created_at;
    private int id;
    private String user_profile_pic;
    private int status;
    private String date_new;

    public int getUser_id() {
        return user_id;
    }

    /**
     * Setters do no checks; any int, including a negative one, is stored as given.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Accepts null, after which getMessage returns null.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public void setUser_profile_pic(String user_profile_pic) {
        this.user_profile_pic = user_profile_pic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDate_new(String date_new) {
        this.date_new = date_new;
    }
}
