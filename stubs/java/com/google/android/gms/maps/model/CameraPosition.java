/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        // Null target allowed; Google Maps rejects it.
        this.target = target;
        this.zoom = zoom;
    }
}
