/*
 * Read-only summary row of six strings and two ints, each exposed by a getter only.
 */
package com.talmetec.npf.model.get_all_chat_list_model;

public class Result {
    private String user_profile_pic;
    private String user_full_name;
    private String type;
    private String message;
    /**
     * created_at stays a string; no date parsing is done here.
     */
    private String created_at;
    private int user_id;
    private String mobile_number;
    /**
     * chat_group_id is a plain int, so a missing value reads as 0, and callers cannot tell that
     * apart from a real 0.
     */
    private int chat_group_id;

    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public String getUser_full_name() {
        return user_full_name;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public int getChat_group_id() {
        return chat_group_id;
    }
}
