package com.syrezo.opk.tasker.trackUtils;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

/**
 * Records the positions of the tracked post (TrackSharedPref) while it runs: each fix is appended
 * to the file tracks.csv in the app's files folder as "module_id,post_id,field_id,latitude,
 * longitude,time in ms". The post id is read at each fix, so points follow the post from its local
 * id to its server id.
 */
public class LocationMonitoringService extends Service implements LocationListener {
    public static final String TRACK_FILE = "tracks.csv";
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;
    private static LocationMonitoringService instance;
    private LocationManager locationManager;

    /**
     * (Re)starts the updates of the running service, e.g. once location permission or GPS is on.
     */
    public static void requestLocationUpdate() {
        if (instance != null) {
            instance.requestUpdates();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!new TrackSharedPref(this).isTracked()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        requestUpdates();
        return START_STICKY;
    }

    private void requestUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(this);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        TrackSharedPref trackSharedPref = new TrackSharedPref(this);
        if (!trackSharedPref.isTracked()) {
            stopSelf();
            return;
        }
        HashMap<String, String> info = trackSharedPref.getTrackInfo();
        String line = info.get("module_id") + "," + info.get("post_id") + "," + info.get("field_id") + ","
                + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime() + "\n";
        try (FileWriter writer = new FileWriter(new File(getFilesDir(), TRACK_FILE), true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.e("LocationMonitoring", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
