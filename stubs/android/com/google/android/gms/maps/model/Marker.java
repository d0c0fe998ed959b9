// Stand-in for Google Maps' Marker: a marker placed from MarkerOptions, its state kept.
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;
    private LatLng position;
    private Object tag;
    private float rotation;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.options = options;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Unlike the real map, nothing is redrawn here; the shown text changes only at the next
     * render.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
