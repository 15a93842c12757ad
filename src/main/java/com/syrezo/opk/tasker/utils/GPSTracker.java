/*
 * Gets a position once, from the constructor, which calls getLocation. getLocation lists the
 * providers that exist and are enabled, GPS before network, and reads their last fixes in that
 * order. A fix found there goes through onLocationChanged into the fields the getters return.
 * Without one, the same listener asks each enabled provider for one update on the main thread.
 * canGetLocation only records whether some provider was enabled, and false is the case
 * showSettingsAlert serves.
 */
package com.syrezo.opk.tasker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One-shot position for the Location field, from the last fix of the GPS or the network provider.
 * The caller holds both location permissions. Without a known fix the position stays 0,0 and a
 * single update is asked for, so that a retry finds one.
 */
public class GPSTracker implements LocationListener {
    private final Context context;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> enabled = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        // True as soon as one provider is enabled, even if neither has a fix yet, so a caller can
        // see true together with 0,0 until an update arrives.
        canGetLocation = !enabled.isEmpty();
        Location location = null;
        for (String provider : enabled) {
            // Only the first non-null fix is kept, so GPS wins when both have one and the network
            // fix counts only when GPS has none.
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        if (location != null) {
            onLocationChanged(location);
        } else {
            for (String provider : enabled) {
                // With both providers enabled both may answer, and the later answer overwrites the
                // position set by the earlier one.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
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

    /**
     * Both providers are off: offer the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", (DialogInterface dialog, int which) ->
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("Cancel", (DialogInterface dialog, int which) -> dialog.cancel())
                .show();
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Reached both directly with the last known fix and later from a requested update; each
        // call replaces the pair.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
