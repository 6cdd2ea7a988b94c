/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /** Centres the bounds; the padding needs a screen, which this map has not. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Zoom stays put; Google Maps zooms to fit the bounds.
        return new CameraUpdate(bounds.getCenter(), null);
    }
}
