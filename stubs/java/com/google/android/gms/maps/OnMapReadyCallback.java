/*
 * Part of the Google Maps stand-in (the real map needs the Google Play services app, which no
 * machine here has): the map is a text view that lists its markers and camera target.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
