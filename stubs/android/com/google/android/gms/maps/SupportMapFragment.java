// Stand-in for Google Maps' SupportMapFragment: a plain coloured view listing the camera and markers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private LinearLayout layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(170, 211, 223));
        render();
        return layout;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    void render() {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        addText("Map " + map.target + " zoom " + map.zoom);
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                addText(marker.getTitle() != null ? marker.getTitle() : "Marker " + marker.getPosition());
            }
        }
    }

    private void addText(String text) {
        TextView textView = new TextView(layout.getContext());
        textView.setText(text);
        layout.addView(textView);
    }
}
