/*
 * Tests, under Robolectric, the screens reached from the main activity's drawer. They cover
 * scanning a module QR code, which opens its form read-only or shows the backend's refusal; the
 * scanner camera across pause and resume; URC devices that send commands over HTTP and UDP or
 * report an unreachable device; polled IoT readings; and Morse flashing through the torch. Most
 * tests go through open, which logs in, selects a drawer tag, optionally clicks a Tools button,
 * checks which activity the started intent targets and builds that activity from it. Effects on
 * the backend are checked through serverLog, and logged scans that log from an index taken before
 * the action. The test that changes the IoT readings with sensor restores them in a finally block.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syrezo.opk.tasker.model.UrcDevice;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import me.dm7.barcodescanner.core.CameraWrapper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;

/** Issue 10: the admin's form test by QR code and the demo account's Tools (URC, IoT, Morse). */
public class ToolsTest extends AppTestBase {

    /** Logs in the admin (also demo) account, picks a drawer entry, presses a Tools button if given, starts what it opened. */
    private <T extends Activity> ActivityController<T> open(int tag, int button, Class<T> expected) {
        MainActivity main = login("admin@example.com", "admin123");
        main.onMenuItemSelected(new NavDrawerItem("", tag, ""));
        // A button of 0 means the drawer entry starts the activity itself, so this wait passes at
        // once; otherwise it holds until the selected screen has put the button into main's view
        // hierarchy.
        waitFor("drawer entry", () -> button == 0 || main.findViewById(button) != null);
        if (button != 0) main.findViewById(button).performClick();
        // The intent the click produced must name the expected class, and setup() runs create,
        // start and resume on an activity built from it, so its views exist when the controller is
        // returned.
        Intent started = nextStarted(main);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup();
    }

    private SimpleScannerActivity scan(String text) {
        // The QR-test drawer entry starts the scanner directly, hence button 0. The decoded result
        // is then fed straight to handleResult, so no camera frame is needed.
        SimpleScannerActivity scanner = open(MainActivity.QR_TEST_TAG, 0, SimpleScannerActivity.class).get();
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE)); // as ZXingScannerView reports a code
        return scanner;
    }

    /** The backend replacement's request log (its URC device listener and IoT sensor log there too). */
    private static JSONArray serverLog() {
        try {
            return serverState().getJSONArray("log");
        } catch (Exception e) {
            // Wrapping any failure in an AssertionError fails the test here and spares callers a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Checks only entries at index from or later. For example, if the log held 5 entries before a
     * click, from is 5, so a match must be an entry added after the click.
     */
    private static boolean logged(int from, String text) {
        JSONArray log = serverLog();
        for (int i = from; i < log.length(); i++)
            if (log.optString(i).contains(text)) return true;
        return false;
    }

    @Test
    public void formTestOpensTheScannedModuleReadOnly() {
        SimpleScannerActivity scanner = scan(SERVER + "api/module_qr/10");
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] detail = new Intent[1];
        waitFor("module", () -> (detail[0] = nextStarted(scanner)) != null);
        // The scanner must close itself once it hands the scanned module to the form.
        assertTrue(scanner.isFinishing());
        DetailModuleActivity form = Robolectric.buildActivity(DetailModuleActivity.class, detail[0]).setup().get();
        assertEquals("Inspection", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertNotNull(form.findViewById(101));
        // A hidden save button is what makes the opened form read-only.
        assertEquals(View.GONE, form.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void formTestShowsTheBackendsRefusal() {
        // The backend knows no module 999, so the app must show its refusal in a dialog instead of
        // opening a form.
        SimpleScannerActivity scanner = scan(SERVER + "api/module_qr/999");
        waitFor("refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(latestDialogMessage().contains("Unknown module 999"));
        // Confirming the dialog must close the scanner without starting any other screen, which
        // the null from nextStarted checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("scanner closed", scanner::isFinishing);
        assertNull(nextStarted(scanner));
    }

    @Test
    public void scannerReleasesTheCameraWhenLeftAndTakesItAgainOnReturn() {
        ActivityController<SimpleScannerActivity> scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup();
        // The scanner view is the first child of content_frame. Its camera wrapper is a private
        // field read by reflection, and the wait is needed because the camera is not yet set when
        // setup() returns.
        View view = ((ViewGroup) scanner.get().findViewById(R.id.content_frame)).getChildAt(0);
        CameraWrapper[] camera = new CameraWrapper[1];
        waitFor("camera", () -> (camera[0] = ReflectionHelpers.getField(view, "mCameraWrapper")) != null);
        // Pausing must release the camera, which the shadow camera reports; resuming must make a
        // camera wrapper available again.
        scanner.pause();
        assertTrue(shadowOf(camera[0].mCamera).isReleased());
        scanner.resume();
        waitFor("camera again", () -> ReflectionHelpers.getField(view, "mCameraWrapper") != null);
    }

    @Test
    public void urcListsDevicesAndEachButtonReachesItsDevice() {
        URCDevicesActivity list = open(MainActivity.TOOLS_TAG, R.id.urc_btn, URCDevicesActivity.class).get();
        RecyclerView rows = list.findViewById(R.id.list);
        // Both the adapter count and the laid-out child count must reach 2, because getChildAt(i)
        // below needs the row views themselves.
        waitFor("devices", () -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        // Projector answers over HTTP (button 11 "ON" sends /power/on), Lights over UDP (button 21 sends "LIGHT ON")
        String[][] devices = {{"Projector", "11", "http", "/power/on"}, {"Lights", "21", "udp", "LIGHT ON"}};
        for (int i = 0; i < 2; i++) {
            String[] d = devices[i];
            assertEquals(d[0], ((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
            rows.getChildAt(i).performClick();
            // The row click starts URCDeviceActivity with the chosen device in its intent.
            URCDeviceActivity device = Robolectric.buildActivity(URCDeviceActivity.class, nextStarted(list)).setup().get();
            waitFor("buttons", () -> device.findViewById(Integer.parseInt(d[1])) != null);
            // Taking the log length first means that, for Lights, the Projector's earlier "URC
            // http /power/on" entry cannot satisfy the wait.
            int before = serverLog().length();
            device.findViewById(Integer.parseInt(d[1])).performClick();
            waitFor(d[2] + " command", () -> logged(before, "URC " + d[2] + " " + d[3]));
        }
    }

    @Test
    public void urcCommandToAnUnreachableDeviceIsReported() throws Exception {
        login("admin@example.com", "admin123");
        int closed;
        // Port 0 picks a free port. The socket closes at the end of the try block, leaving a port
        // nothing listens on, so the HTTP command gets no answer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Intent intent = new Intent(app, URCDeviceActivity.class)
                .putExtra("UrcDevice", new UrcDevice(1, "Projector", "", "127.0.0.1", String.valueOf(closed), "http"));
        URCDeviceActivity device = Robolectric.buildActivity(URCDeviceActivity.class, intent).setup().get();
        // 11 is the ON button, the same one the Projector test presses.
        waitFor("buttons", () -> device.findViewById(11) != null);
        device.findViewById(11).performClick();
        waitFor("report", () -> "Command not sent. please check the server".equals(snackbar(device)));
    }

    /** Opens the IoT screen and lets the 5 s of its first poll pass (its wait reads the device clock). */
    private ActivityController<IOTDevicesActivity> iotPolled() {
        ActivityController<IOTDevicesActivity> iot = open(MainActivity.TOOLS_TAG, R.id.iot_btn, IOTDevicesActivity.class);
        // idleFor advances the main looper's clock by 5 s and runs the tasks that fall due in that
        // time, so the first poll happens without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return iot;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void iotShowsThePolledReadings() {
        ActivityController<IOTDevicesActivity> iot = iotPolled();
        // "-" is what the screen shows before it has a reading.
        waitFor("first poll", () -> !text(iot.get(), R.id.temperature).equals("-"));
        int t = Integer.parseInt(text(iot.get(), R.id.temperature)), h = Integer.parseInt(text(iot.get(), R.id.humidity));
        assertTrue("temperature " + t, t >= 20 && t <= 23); // data.json: 21.5 +- 1.5
        assertTrue("humidity " + h, h >= 35 && h <= 45);   // 40 +- 5
        iot.destroy();
    }

    /** Sets the IoT sensor stand-in's readings ({} = those of data.json; null = no reading). */
    private static void sensor(String readings) throws Exception {
        debugPost("iot", readings);
    }

    @Test
    public void iotShowsNothingWhileTheSensorLacksAReading() throws Exception {
        // With temperature set to null, the backend answers "-9999" for temperature, as the wait
        // below looks for.
        sensor("{\"temperature\": null}");
        try {
            int before = serverLog().length();
            ActivityController<IOTDevicesActivity> iot = iotPolled();
            waitFor("sensor answer", () -> logged(before, "\"temperature\": \"-9999\""));
            // No event marks the app having handled the answer, so the test waits one second of
            // wall-clock time after seeing it in the log.
            long settled = System.currentTimeMillis() + 1000;
            waitFor("answer handled", () -> System.currentTimeMillis() > settled);
            // humidity came with a value, but the screen shows a pair or nothing
            assertEquals("-", text(iot.get(), R.id.temperature));
            assertEquals("-", text(iot.get(), R.id.humidity));
            iot.destroy();
        } finally {
            // Restoring the data.json readings even when an assertion fails keeps later tests from
            // seeing a missing temperature.
            sensor("{}");
        }
    }

    @Test
    public void morseFlashesTheTextsPatternAndTheKeySwitchesTheTorch() {
        CameraManager camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" must exist in the shadow manager for the torch to be switched and for its
        // callback to fire.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        StringBuffer flashes = new StringBuffer(); // appended on the flashing thread
        long[] on = new long[1];
        camera.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean enabled) {
                // An off event 150 ms after on gives 150 < 225, so '.'; after 300 ms it gives '-'.
                // 225 ms lies halfway between the two lengths.
                if (enabled) on[0] = System.nanoTime();
                else flashes.append(System.nanoTime() - on[0] < 225_000_000L ? '.' : '-'); // 150 ms dot, 300 ms dash
            }
        }, null);
        MorseActivity morse = open(MainActivity.TOOLS_TAG, R.id.morse_btn, MorseActivity.class).get();
        ((EditText) morse.findViewById(R.id.morse_text)).setText("SOS");
        morse.findViewById(R.id.btn_send_morse).performClick();
        assertTrue("the tap waited for the whole pattern", flashes.length() < 9); // the UI thread must not sleep through it
        waitFor("pattern", () -> flashes.length() == 9);
        assertEquals("...---...", flashes.toString());
        View key = morse.findViewById(R.id.send_morse_now);
        // The arguments are downTime, eventTime, action, x, y and metaState. Pressing the key must
        // turn the torch on at once, and releasing it must turn it off.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void morseKeyOnADeviceWithoutCameraDoesNotCrash() { // the manifest does not require a camera or flash
        // No camera is added to the shadow CameraManager here. The test passes if dispatching both
        // touches throws nothing.
        View key = open(MainActivity.TOOLS_TAG, R.id.morse_btn, MorseActivity.class).get().findViewById(R.id.send_morse_now);
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
