/*
 * Read-only case row of seven strings and an int; the complete, incomplete and in-progress list
 * rows extend it unchanged, so any field added here appears in all three.
 */
package com.talmetec.npf.model.get_todo_list_model;

public class Result {
    private String name;
    private String surname;
    private String profile_pic;
    private String types_of_problem;
    private String unique_code;
    private String current_address;
    /**
     * emergency_time is raw text; no time parsing or time zone handling happens here.
     */
    private String emergency_time;
    /**
     * Primitive int, so 0 is returned both for a real 0 and for an unfilled value.
     */
    private int id;

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getTypes_of_problem() {
        return types_of_problem;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public String getCurrent_address() {
        return current_address;
    }

    public String getEmergency_time() {
        return emergency_time;
    }

    public int getId() {
        return id;
    }
}
