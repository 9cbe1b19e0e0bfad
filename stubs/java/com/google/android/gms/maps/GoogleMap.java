/*
 * Part of the Google Maps stand-in (the real map needs the Google Play services app, which no
 * machine here has): the map is a text view that lists its markers and camera target.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final StringBuilder markers = new StringBuilder();
    private LatLng target;
    TextView view;

    public void addMarker(MarkerOptions options) {
        markers.append("Marker \"").append(options.getTitle()).append("\" at ").append(options.getPosition()).append('\n');
        show();
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        show();
    }

    void show() {
        if (view != null) {
            view.setText(markers + "Camera at " + target);
        }
    }
}
