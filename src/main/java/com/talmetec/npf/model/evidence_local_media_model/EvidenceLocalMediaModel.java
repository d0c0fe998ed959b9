/*
 * Mutable holder pairing a file type and a path string with an Android Uri; all three fields have
 * setters.
 */
package com.talmetec.npf.model.evidence_local_media_model;

import android.net.Uri;

public class EvidenceLocalMediaModel {
    private String file_type;
    private String file_path;
    /**
     * uri is independent of file_path; setting one does not update the other, so callers must keep
     * the two consistent.
     */
    private Uri uri;

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
