package com.syrezo.opk.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the app's real screens in Robolectric against stubs/server (started by the build). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SERVER = "http://127.0.0.1:8089/";
    protected Application app;

    /** DatabaseHandler is a process-wide singleton; each test gets the fresh database of its own app. */
    @Before
    public void freshDatabase() throws Exception {
        java.lang.reflect.Field instance = com.syrezo.opk.tasker.model.DatabaseHandler.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void grantDevicePermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper until the condition holds; network answers come from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** What the backend replacement has received so far. */
    protected static JSONObject serverState() throws Exception {
        try (InputStream in = new URL(SERVER + "debug/state").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Posts the JSON to the backend replacement's debug/{what} (see stubs/server/server.py). */
    protected static void debugPost(String what, String json) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(SERVER + "debug/" + what).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (post.getResponseCode() != 200) throw new AssertionError("debug/" + what + " answered " + post.getResponseCode());
    }

    /** The text of the snackbar the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The text of the TextView with the given id inside the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last. */
    protected static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Logs in through LoginActivity and returns the started MainActivity once its sync is done. */
    protected MainActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        Intent[] home = new Intent[1];
        waitFor("login", () -> (home[0] = nextStarted(login)) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home[0]).setup();
        waitFor("sync", () -> ((android.widget.ListView) main.get().findViewById(R.id.lst_menu_items)).getAdapter() != null);
        return main.get();
    }
}
