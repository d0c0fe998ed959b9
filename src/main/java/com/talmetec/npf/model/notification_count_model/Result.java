/*
 * Two ints and a string; the ints read as 0 when unfilled, so absence and zero look alike.
 */
package com.talmetec.npf.model.notification_count_model;

public class Result {
    private int status;
    private String helpline_numbers;
    private int count;

    public int getStatus() {
        return status;
    }

    public String getHelpline_numbers() {
        return helpline_numbers;
    }

    public int getCount() {
        return count;
    }
}
