/*
 * Part of the Google Maps stand-in (the real map needs the Google Play services app, which no
 * machine here has): the map is a text view that lists its markers and camera target.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
