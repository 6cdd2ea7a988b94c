package com.bravibex.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.bravibex.R;

/**
 * The device's last known position, from GPS or else the network provider. canGetLocation() tells
 * whether location is switched on; showSettingsAlert() offers to open the location settings when
 * it is not. Without the location permission the position stays 0,0.
 */
public class LocationHelper {

    private final Activity activity;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return;
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gpsEnabled || networkEnabled;
        if (!canGetLocation || ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = gpsEnabled ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location == null && networkEnabled) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Asks whether to open the location settings; Cancel just closes the dialog. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_settings_title)
                .setMessage(R.string.location_settings_message)
                .setPositiveButton(R.string.location_settings_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
