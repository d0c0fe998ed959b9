/*
 * Single read-only string field, null until filled from outside.
 */
package com.talmetec.npf.model.get_nigeria_states;

public class Result {
    private String state;

    public String getState() {
        return state;
    }
}
