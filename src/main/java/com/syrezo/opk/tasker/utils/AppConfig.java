package com.syrezo.opk.tasker.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.androidnetworking.AndroidNetworking;
import com.syrezo.opk.tasker.IOTDevicesActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The application class (manifest android:name): keeps the application context for the static
 * helpers and initialises the networking library once, before any screen sends a request.
 */
public class AppConfig extends Application {
    private static final String ARCORE_PACKAGE = "com.google.ar.core";
    private static AppConfig instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AndroidNetworking.initialize(getApplicationContext());
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The current time as a post detail's "synchronized_at" is sent: "yyyy-MM-dd HH:mm:ss".
     */
    public static String syncTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * True when the active network is connected; decides between the online and offline paths.
     */
    public static boolean isconnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same short snackbar as IOTDevicesActivity. A null anchor (a fragment without its view)
     * shows nothing.
     */
    public static void setSnackBar(View view, String message) {
        if (view != null) {
            IOTDevicesActivity.setSnackBar(view, message);
        }
    }

    public static float convertDPtoPX(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Scrolls so that the view, nested at any depth inside the scroll view, comes to the top.
     */
    public static void scrollToView(ScrollView scrollView, View view) {
        int top = view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View && parent != scrollView) {
            top += ((View) parent).getTop();
            parent = parent.getParent();
        }
        scrollView.smoothScrollTo(0, top);
    }

    /**
     * The device's ANDROID_ID, or a random id where there is none; the caller stores it once.
     */
    public static String getDeviceId_2() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null && !id.isEmpty() ? id : UUID.randomUUID().toString();
    }

    /**
     * Downloads url in the background into the external storage root under fileName, where the
     * login screen reads the company logo from.
     */
    public static void imageDownload(Activity activity, String url, String fileName) {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                    Utils.copy(input, output);
                }
            } catch (Exception e) {
                Log.e("imageDownload", "Could not download " + url, e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }).start();
    }

    /**
     * True when ARCore is installed, which the AR viewer needs.
     */
    public static boolean isArCoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ARCORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
