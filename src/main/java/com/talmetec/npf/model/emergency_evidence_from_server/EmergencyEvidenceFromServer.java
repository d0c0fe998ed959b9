/*
 * Mutable record of two ints and two strings, each with a getter and a setter, so callers can
 * build or edit an instance field by field.
 */
package com.talmetec.npf.model.emergency_evidence_from_server;

public class EmergencyEvidenceFromServer {
    private int id;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int em_alert_id;
    private String file;
    /**
     * type is free text; nothing here restricts which values it may hold.
     */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEm_alert_id() {
        return em_alert_id;
    }

    public void setEm_alert_id(int em_alert_id) {
        this.em_alert_id = em_alert_id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
