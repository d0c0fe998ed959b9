// Stand-in for Google Maps' Projection: a flat projection around the camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private final LatLng target;
    private final double pixelsPerDegree;
    private final int centreX, centreY;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        centreX = width / 2;
        centreY = height / 2;
    }

    public Point toScreenLocation(LatLng latLng) {
        // Latitude uses the same scale as longitude, with no Mercator stretch as on the real map.
        return new Point((int) Math.round(centreX + (latLng.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centreY + (target.latitude - latLng.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - centreY) / pixelsPerDegree,
                target.longitude + (point.x - centreX) / pixelsPerDegree);
    }
}
