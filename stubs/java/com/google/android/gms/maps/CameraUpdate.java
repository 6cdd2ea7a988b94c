/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this update; a null zoom keeps the current one. */
    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(target, zoom == null ? camera.zoom : zoom);
    }
}
