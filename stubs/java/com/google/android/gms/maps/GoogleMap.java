/*
 * Stand-in for Google Maps (play-services-maps), which is not served here: only the members
 * that BusTrackingActivity calls, under the names it calls. The map draws nothing; it keeps its
 * markers and camera so that a run can read them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<Marker> markers = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(null, 2f);

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The camera ends where the update says. */
    public void animateCamera(CameraUpdate update) {
        // Jumps at once; Google Maps moves the camera over time.
        camera = update.applyTo(camera);
    }
}
