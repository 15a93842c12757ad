package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.trackUtils.LocationMonitoringService;
import com.syrezo.opk.tasker.trackUtils.TrackSharedPref;
import com.syrezo.opk.tasker.utils.AppConfig;

import java.util.HashMap;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Dialog of a Track field: starts the position tracking of this post, or stops it when this post
 * is the one tracked. One post is tracked at a time; TrackSharedPref remembers which, and
 * LocationMonitoringService records its positions.
 */
public class TrackTsk extends AlertDialog {
    /**
     * The dialog that started the running tracking.
     */
    public static TrackTsk track;
    private final Activity context;
    private final String fieldId;
    private final String moduleId;
    private final String headerId;

    public TrackTsk(Activity context, String fieldId, String moduleId, String headerId) {
        super(context);
        this.context = context;
        this.fieldId = fieldId;
        this.moduleId = moduleId;
        this.headerId = headerId;
        TrackSharedPref trackSharedPref = new TrackSharedPref(context);
        HashMap<String, String> info = trackSharedPref.getTrackInfo();
        if (trackSharedPref.isTracked() && headerId.equals(info.get("post_id")) && moduleId.equals(info.get("module_id")) && fieldId.equals(info.get("field_id"))) {
            setMessage("The tracking of this post is running.");
            setButton(BUTTON_POSITIVE, "Stop", (dialog, which) -> stop());
        } else {
            setMessage(trackSharedPref.isTracked() ? "Another post is being tracked. Track this post instead?" : "Start tracking your position for this post?");
            setButton(BUTTON_POSITIVE, "Start", (dialog, which) -> askAndStart());
        }
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> dismiss());
    }

    private void askAndStart() {
        if (ContextCompat.checkSelfPermission(context, BaseActivity.PERMISSIONS_GPS[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, BaseActivity.PERMISSIONS_GPS[1]) == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            Nammu.askForPermission(context, BaseActivity.PERMISSIONS_GPS, new PermissionCallback() {
                @Override public void permissionGranted() { start(); }
                @Override public void permissionRefused() { }
            });
        }
    }

    private void start() {
        new TrackSharedPref(context).addTrackInfo(moduleId, headerId, fieldId);
        track = this;
        context.startService(new Intent(context, LocationMonitoringService.class));
        // The service listens to the GPS provider even while it is off; it reports once enabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && context instanceof BaseActivity) {
            ((BaseActivity) context).openGpsEnableSetting();
        }
    }

    /**
     * Stops the tracking from the stored state alone, so it also works when no dialog is left
     * (track is null after the process was restarted).
     */
    public static void stop() {
        Context context = AppConfig.getContext();
        context.stopService(new Intent(context, LocationMonitoringService.class));
        new TrackSharedPref(context).removeTrackInfo();
        track = null;
    }
}
