/*
 * Read-only attachment row of two ints and a string; its simple name clashes with java.io.File, so
 * code importing both must fully qualify one.
 */
package com.talmetec.npf.model.get_emergency_alert_details_model;

public class File {
    private int id;
    private int em_alert_id;
    private String file;

    public int getId() {
        return id;
    }

    public int getEm_alert_id() {
        return em_alert_id;
    }

    public String getFile() {
        return file;
    }
}
