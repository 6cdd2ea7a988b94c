/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps.model;

/**
 * Position is final here; a real Marker moves with setPosition.
 */
public class Marker {

    public final LatLng position;
    public final String title;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
