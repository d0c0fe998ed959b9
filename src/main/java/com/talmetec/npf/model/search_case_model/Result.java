/*
 * Read-only case row like the to-do one, but with person_count in place of unique_code and
 * emergency_time; it does not extend that class.
 */
package com.talmetec.npf.model.search_case_model;

public class Result {
    private String name;
    private String surname;
    private String profile_pic;
    private String types_of_problem;
    /**
     * person_count is text; parse it before using it as a number.
     */
    private String person_count;
    private String current_address;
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

    public String getPerson_count() {
        return person_count;
    }

    public String getCurrent_address() {
        return current_address;
    }

    public int getId() {
        return id;
    }
}
