/*
 * Part of the Google Maps stand-in (the real map needs the Google Play services app, which no
 * machine here has): the map is a text view that lists its markers and camera target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
