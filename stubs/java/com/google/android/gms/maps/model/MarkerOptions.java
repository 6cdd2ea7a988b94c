/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;

    /** position */
    public MarkerOptions a(LatLng latLng) {
        position = latLng;
        return this;
    }

    /** title */
    public MarkerOptions a(String text) {
        title = text;
        return this;
    }

    /** icon */
    public MarkerOptions a(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }
}
