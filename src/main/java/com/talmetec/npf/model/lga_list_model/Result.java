/*
 * Holds a single camelCase string, readable only, null until filled.
 */
package com.talmetec.npf.model.lga_list_model;

public class Result {
    private String localGovernment;

    public String getLocalGovernment() {
        return localGovernment;
    }
}
