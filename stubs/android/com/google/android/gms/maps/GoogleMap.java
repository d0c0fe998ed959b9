// Stand-in for Google Maps' GoogleMap: keeps markers, camera and style for SupportMapFragment to show.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final SupportMapFragment fragment;
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    MapStyleOptions style;
    boolean myLocationEnabled;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        fragment.render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        fragment.render();
    }

    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    /**
     * Only stores the flag, with no permission check; the real GoogleMap throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Projection getProjection() {
        View view = fragment.getView();
        return new Projection(target, zoom, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }
}
