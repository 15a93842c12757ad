/*
 * Exercises module 10's media and device fields by driving the form in Robolectric without running
 * camera, gallery, permission or system screens. For those, the test reads the intent the form
 * started, writes or registers the data that screen would produce, and feeds a result back with
 * receiveResult. Field values are read from BaseActivity.data under the field id as a string.
 * Native graphics mode lets Bitmap really encode and decode the JPEG bytes the tests make. A
 * @Before step empties FileProvider's static root cache so that each test's own files folder is
 * used.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syrezo.opk.tasker.component.AudioTsk;
import com.syrezo.opk.tasker.trackUtils.LocationMonitoringService;
import com.syrezo.opk.tasker.trackUtils.TrackSharedPref;
import com.syrezo.opk.tasker.utils.ImagePicker;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Picture, signature, audio, location, track, scan and NFC fields of module 10; native graphics decode real images. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaFieldsTest extends AppTestBase {
    /**
     * Extra key of the permission request intent. The test reads the requested names from it and
     * sends the answer back under the same key.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /**
     * controller drives the lifecycle and form is its activity. Both are replaced whenever
     * open(Intent) builds a new form.
     */
    private ActivityController<DetailModuleActivity> controller;
    private DetailModuleActivity form;

    /** FileProvider caches the roots it read in a static; each test has its own files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map in FileProvider, so reflection is needed to clear it.
        // Without this, a root cached by an earlier test would point into that test's files
        // folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in and opens a new post of module 10 as the module screen's fab does. */
    private void open() {
        MainActivity main = login("user@example.com", "user123");
        // Choosing the module from the drawer shows its post list, whose fab starts a new-post
        // form.
        main.onMenuItemSelected(new NavDrawerItem("Inspection", 10, ""));
        main.findViewById(R.id.fab).performClick();
        open(nextStarted(main));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(DetailModuleActivity.class, intent).setup();
        form = controller.get();
    }

    /** The button just before a field's view. */
    private View button(int fieldId) {
        View field = form.findViewById(fieldId);
        ViewGroup row = (ViewGroup) field.getParent();
        // The button sits directly before the field in the same parent, hence index minus one. A
        // field at index 0 would give -1, for which getChildAt returns null.
        return row.getChildAt(row.indexOfChild(field) - 1);
    }

    private String text(int fieldId) {
        return ((TextView) form.findViewById(fieldId)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog delivers button clicks through the main looper. */
    private static void press(int which) {
        dialog().getButton(which).performClick();
        // The click is delivered through the main looper, so idle runs it before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowLocationManager gps(boolean on) {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        // Only GPS follows the argument. The network provider is always turned off, so each test
        // depends on GPS alone.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return lm;
    }

    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 image compressed as JPEG at quality 90, which gives real bytes the
        // form's image decoding can read.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Draws a stroke on a drawing screen, presses its check button and returns its result. */
    private static Intent drawAndCheck(Activity screen) {
        View pad = screen.findViewById(R.id.signature);
        // x and y grow with the action code. DOWN(0) is at 10,10, MOVE(2) at 70,50 and UP(1) at
        // 40,30, so the three events draw a stroke of real length.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + 30 * action, 10 + 20 * action, 0));
        screen.findViewById(R.id.check).performClick();
        // RESULT_OK must be set. The tests read the saved file's path from the result intent's
        // path extra.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void pictureFromCameraIsDrawnOnAndSentWithThePost() throws Exception {
        open();
        ((EditText) form.findViewById(101)).setText("Photo site");
        // The button before field 111 opens a source dialog, and item 0 is the camera.
        button(111).performClick();
        dialog().getListView().performItemClick(null, 0, 0); // Camera
        Intent camera = nextStarted(form);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // ImagePicker.imageFile is the file the capture intent named. Writing JPEG bytes there
        // before sending the result plays the camera's part.
        Files.write(ImagePicker.imageFile.toPath(), jpeg()); // the camera writes where it was told
        // A null data intent is what a camera returns after writing to the output file it was
        // given.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, form.findViewById(111).getVisibility());
        assertNotNull(((ImageView) form.findViewById(R.id.image)).getDrawable());
        // The field value is a separate compressed file, not the capture file itself.
        File photo = BaseActivity.data.get("111").getFile();
        assertNotEquals(ImagePicker.imageFile, photo); // the compressed copy
        assertTrue(photo.length() > 0);

        // Tapping the shown picture opens the drawing screen on that file's path.
        form.findViewById(111).performClick();
        Intent drawIntent = nextStarted(form);
        assertEquals(photo.getPath(), drawIntent.getStringExtra("path"));
        DrawInPictureActivity draw = Robolectric.buildActivity(DrawInPictureActivity.class, drawIntent).setup().get();
        // The drawing is saved to a new file, and that file replaces the field value.
        draw.findViewById(R.id.btn_red).performClick();
        Intent drawn = drawAndCheck(draw);
        shadowOf(form).receiveResult(drawIntent, Activity.RESULT_OK, drawn);
        File drawing = BaseActivity.data.get("111").getFile();
        assertEquals(drawn.getStringExtra("path"), drawing.getPath());
        assertNotEquals(photo, drawing);

        // uploads is counted before saving, so exactly one new upload is expected and its size
        // must equal the drawn file's length.
        int before = serverState().getJSONArray("uploads").length();
        form.findViewById(R.id.save).performClick();
        waitFor("upload", form::isFinishing);
        JSONArray uploads = serverState().getJSONArray("uploads");
        assertEquals(before + 1, uploads.length());
        assertEquals(drawing.length(), uploads.getJSONObject(before).getInt("size"));
    }

    @Test
    public void pictureFromGalleryIsCopiedAndCompressed() {
        open();
        button(111).performClick();
        dialog().getListView().performItemClick(null, 1, 1); // Gallery
        Intent gallery = nextStarted(form);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The content resolver is given JPEG bytes for this URI, so the form reads it as it would
        // a gallery pick.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(BaseActivity.data.get("111").getFile().length() > 0);
        assertNotNull(((ImageView) form.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void signatureFileBecomesTheFieldValue() {
        open();
        button(112).performClick();
        Intent sign = nextStarted(form);
        // The signature screen runs for real, and its result names the file that becomes field
        // 112's value.
        Intent signed = drawAndCheck(Robolectric.buildActivity(SignatureActivity.class, sign).setup().get());
        shadowOf(form).receiveResult(sign, Activity.RESULT_OK, signed);
        assertEquals(View.VISIBLE, form.findViewById(112).getVisibility());
        File file = BaseActivity.data.get("112").getFile();
        assertEquals(signed.getStringExtra("path"), file.getPath());
        assertTrue(file.length() > 0);
    }

    @Test
    public void audioIsRecordedStoppedAndPlayed() {
        open();
        View audio = form.findViewById(113), record = audio.findViewById(R.id.btnRecord);
        TextView play = audio.findViewById(R.id.btnPause);
        // The play button stays hidden until a recording exists.
        assertEquals(View.GONE, play.getVisibility());
        record.performClick();
        assertEquals("Recording ...", ((TextView) audio.findViewById(R.id.recording_status_text)).getText().toString());
        // The second press stops recording and sets the field value to the recorded file.
        record.performClick();
        String recording = BaseActivity.data.get("113").getFile().getPath();
        assertEquals(View.VISIBLE, play.getVisibility());
        // ShadowMediaPlayer needs media info for the path before playback can start. Here it is
        // 1000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // One button toggles: it reads Stop while playing and Play after the second press.
        play.performClick();
        assertEquals("Stop", play.getText().toString());
        assertTrue(AudioTsk.mMediaPlayer.isPlaying());
        play.performClick();
        assertEquals("Play", play.getText().toString());
    }

    @Test
    public void locationFillsLatLngAndPutsAMarkerOnTheMap() {
        ShadowLocationManager lm = gps(true);
        open();
        View location = form.findViewById(115);
        location.findViewById(R.id.locationbtn).performClick();
        // With GPS on but no location reported yet, the button only shows a retry toast.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast()); // no fix yet
        lm.simulateLocation(fix(48.85, 2.35));
        // After simulateLocation, the next press writes "lat,lng" into the text.
        location.findViewById(R.id.locationbtn).performClick();
        assertEquals("48.85,2.35", ((EditText) location.findViewById(R.id.text)).getText().toString());
        MapView map = location.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // The marker is the last overlay added to the map.
        Marker marker = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
        assertEquals(2.35, marker.getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void locationWithGpsOffOffersTheSettings() {
        gps(false);
        open();
        form.findViewById(115).findViewById(R.id.locationbtn).performClick();
        // With GPS off the button shows a dialog, and its positive button opens the location
        // settings screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(form).getAction());
    }

    @Test
    public void trackRecordsThePostBlinksAndIsReopenedFromTheHeader() throws Exception {
        ShadowLocationManager lm = gps(true);
        open();
        ((EditText) form.findViewById(101)).setText("Tracked site");
        form.findViewById(116).performClick();
        // Starting a track on a new post records post_id "0" and starts LocationMonitoringService.
        press(AlertDialog.BUTTON_POSITIVE); // Start
        TrackSharedPref pref = new TrackSharedPref(app);
        assertEquals("0", pref.getTrackInfo().get("post_id"));
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the service is built from the
        // started intent and given a start command by hand.
        Robolectric.buildService(LocationMonitoringService.class, service).create().startCommand(0, 1);
        lm.simulateLocation(fix(45.5, 4.8));
        shadowOf(Looper.getMainLooper()).idle();
        String track = new String(Files.readAllBytes(new File(app.getFilesDir(), LocationMonitoringService.TRACK_FILE).toPath()));
        // Each location is written to TRACK_FILE. Here the line starts with module 10, post 0 and
        // field 116, then latitude and longitude.
        assertTrue(track, track.startsWith("10,0,116,45.5,4.8,"));

        // Leaving with back and choosing to save gives the post a real id, which replaces "0" in
        // the track info.
        form.findViewById(R.id.back).performClick();
        press(AlertDialog.BUTTON_POSITIVE); // save before leaving
        String post = pref.getTrackInfo().get("post_id");
        assertNotEquals("0", post);

        new PreferencesManger(app).setIsConnected(true); // "remember me": the app restarts logged in
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen is used only once its menu list has an adapter, which the test takes as
        // the end of start-up sync.
        waitFor("sync", () -> ((android.widget.ListView) home.findViewById(R.id.lst_menu_items)).getAdapter() != null);
        home.onMenuItemSelected(new NavDrawerItem("Inspection", 10, ""));
        shadowOf(Looper.getMainLooper()).idle();
        // The tracked post's row in the module list shows a visible, animated border.
        View border = ((RecyclerView) home.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.border_track);
        assertEquals(View.VISIBLE, border.getVisibility());
        assertNotNull(border.getAnimation());

        // The drawer header's track button also animates, and it reopens the tracked post by its
        // saved id.
        View trackButton = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.btn_track);
        assertNotNull(trackButton.getAnimation());
        trackButton.performClick();
        Intent reopen = nextStarted(home);
        assertEquals(Integer.parseInt(post), reopen.getIntExtra("header_id", 0));
        open(reopen);
        assertEquals("Tracked site", text(101));
        form.findViewById(116).performClick();
        // Stop clears the tracked flag and stops the same service component that was started.
        press(AlertDialog.BUTTON_POSITIVE); // Stop
        assertFalse(pref.isTracked());
        assertEquals(service.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void qrCodeAndBarcodeScansFillTheirFields() {
        open();
        BarcodeFormat[] formats = {BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13};
        for (int i = 0; i < 2; i++) {
            // Fields 118 and 119 are the QR and barcode fields. Each button starts
            // SimpleScannerActivity.
            button(118 + i).performClick();
            SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, nextStarted(form)).setup().get();
            scanner.handleResult(new Result("CODE-" + i, null, null, formats[i])); // as the scanner view reports a decode
            // handleResult must finish the scanner and put the decoded text in the field that
            // started it.
            assertTrue(scanner.isFinishing());
            assertEquals("CODE-" + i, text(118 + i));
        }
    }

    @Test
    public void nfcTextTagFillsTheField() {
        // The NFC feature must exist before the form opens, so that NfcAdapter.getDefaultAdapter
        // returns an adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        open();
        shadowOf(NfcAdapter.getDefaultAdapter(form)).setEnabled(true);
        // The button shows a waiting dialog. The tag then reaches the same form as a new intent,
        // and the dialog closes once it is read.
        button(117).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "TAG-42"));
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag}));
        assertEquals("TAG-42", text(117));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nfcTagIsIgnoredUntilTheFormsNfcButtonIsPressed() {
        open();
        DetailModuleActivity first = form;
        NdefMessage tag = new NdefMessage(NdefRecord.createTextRecord("en", "TAG-1"));
        Intent scan = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag});
        // This first tag arrives before any button press, and it is dropped.
        controller.newIntent(scan);
        button(117).performClick(); // the first form's field is the target now
        // A second form is opened from the same intent. Only the first form's button was pressed,
        // so neither form's field takes the tag.
        open(first.getIntent());
        controller.newIntent(scan); // the second form's button was not pressed
        assertEquals("", text(117));
        assertEquals("", ((TextView) first.findViewById(117)).getText().toString());
    }

    @Test
    public void nfcWithoutAdapterSaysSo() {
        open(); // the device has no NFC feature, so there is no adapter
        button(117).performClick();
        // The snackbar is posted through the main looper, so idle must run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This device doesn't support NFC or it is disabled.", snackbar(form));
    }

    @Test
    public void refusedCameraPermissionOpensNoScanner() {
        // The camera permission starts out denied, so a scan button first asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open();
        // The first answer refuses the permission and nothing may start. The second grants it, and
        // the scanner must start.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            button(118).performClick();
            Intent ask = nextStarted(form);
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.getStringArrayExtra(NAMES));
            // The answer returns as the result intent of the permission request, holding the names
            // and one result per name.
            shadowOf(form).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(NAMES, ask.getStringArrayExtra(NAMES))
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
            Intent next = nextStarted(form);
            if (answer == PackageManager.PERMISSION_DENIED) assertNull(next);
            else assertEquals(SimpleScannerActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
