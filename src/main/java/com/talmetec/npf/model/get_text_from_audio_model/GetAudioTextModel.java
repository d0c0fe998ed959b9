/*
 * Success flag and a message string, the only text this class carries.
 */
package com.talmetec.npf.model.get_text_from_audio_model;

public class GetAudioTextModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
