/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
