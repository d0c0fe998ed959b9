/*
 * Holds a nullable success flag and a message; no setters exist.
 */
package com.talmetec.npf.model.report_a_crime_model;

public class ReportACrimeModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
