/*
 * Drives the module screen of a logged-in admin through Robolectric. Each test puts posts or
 * attachments straight into the DatabaseHandler singleton, opens module 10 or 20 through the
 * drawer, and then checks one area: the post list, action-mode delete and synchronize, the actions
 * bottom sheet, or the attachments screen with its list, grid, search, download and AR model. The
 * helpers share the main, attachments and db fields. attachments() must run first because it sets
 * the AttachmentActivity that download(), openGlb() and the later assertions read. Results are
 * checked against the views, the local database and the state the test server records.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrezo.opk.tasker.fragment.ModuleFragment;
import com.syrezo.opk.tasker.model.*;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Issue 6: the module screen, its action mode, its actions sheet and its attachments. */
public class ModuleTest extends AppTestBase {
    /**
     * Activity returned by login in loginAsAdmin; every open() call goes through its drawer
     * handler and every started screen is read from it.
     */
    private MainActivity main;
    /**
     * Set only by attachments(), so it is null until a test or helper has called that method.
     */
    private AttachmentActivity attachments;
    private DatabaseHandler db;

    /**
     * Runs before each test, so every test starts logged in as the admin and holds the database
     * singleton.
     */
    @Before
    public void loginAsAdmin() {
        db = DatabaseHandler.getInstance(app);
        main = login("admin@example.com", "admin123");
    }

    /**
     * Picks a drawer item by module id, then polls until the frame container holds a
     * ModuleFragment, because the fragment swap is not awaited by the call itself.
     */
    private ModuleFragment open(int id, String title) {
        main.onMenuItemSelected(new NavDrawerItem(title, id, ""));
        waitFor("module screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ModuleFragment);
        return (ModuleFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Saves a post of module 10 the way DetailModuleActivity saves locally; a file goes in the Picture field. */
    private void savePost(int id, int day, String title, String picture) {
        // The day is prefixed with a single zero, so only one-digit days give a proper dd/MM/yyyy
        // stamp: day 1 gives "01/05/2024 10:00:00", and its first ten characters, "01/05/2024",
        // become the header's date.
        String created = "0" + day + "/05/2024 10:00:00";
        // The header belongs to module 10 and to the stored user id, which is the pair
        // getAllPostByModule(10, userId) later filters on.
        db.addPostHeader(new PostHeader(id, 10, 0, 0, created, new PreferencesManger(app).getUSERID(), 0, created.substring(0, 10)));
        // Detail ids are the header id plus a digit: post 1001 gets "10011" for the title field
        // 101 and "10012" for the picture field 111.
        db.addPostDetail(new PostDetail(id + "1", id, 101, 0, "100", title, "", 0, "", 0, created), true);
        db.updateTitlePostHeader(title, id);
        // The local file path goes in as the picture's value. The sync test expects that value to
        // become the media_file URL the server recorded for the upload.
        if (picture != null) db.addPostDetail(new PostDetail(id + "2", id, 111, 0, "100", picture, picture, 0, "", 1, created), true);
    }

    /**
     * RecyclerView has no child views until it is laid out, so the list is measured and laid out
     * at 1080×1920 before getChildAt is used. Callers call it again to see rows that were rebound.
     */
    private static RecyclerView rows(View parent) {
        RecyclerView list = parent.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Calls the action-mode callback directly with the item from the current mode's menu. A mode
     * must already be active, normally from a long click, or getActionMode() returns null.
     */
    private static void action(ModuleFragment f, int item) {
        f.getActionCallback().onActionItemClicked(f.getActionMode(), f.getActionMode().getMenu().findItem(item));
    }

    /**
     * Polls until the activity shows a snackbar, then returns its text.
     */
    private static String awaitSnackbar(Activity a) {
        waitFor("snackbar", () -> snackbar(a) != null);
        return snackbar(a);
    }

    /**
     * Compares by equality, so a newly built MULTIPLY filter of the expected colour matches the
     * one set on the row's status icon.
     */
    private void assertStatus(View row, int colour) { // red: not synchronized, green: synchronized
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(app, colour), PorterDuff.Mode.MULTIPLY),
                ((ImageView) row.findViewById(R.id.status)).getColorFilter());
    }

    /**
     * Opens module 10, taps the documents entry and builds the AttachmentActivity from the intent
     * main started. It stores that activity in the field and returns its laid-out list.
     */
    private RecyclerView attachments() {
        open(10, "Inspection").getView().findViewById(R.id.docClick).performClick();
        attachments = Robolectric.buildActivity(AttachmentActivity.class, nextStarted(main)).setup().get();
        return rows(attachments.getWindow().getDecorView());
    }

    /** Chooses "Download" in the row's popup menu, the last window added. */
    private void download(View row) {
        // The more button opens a popup menu in a separate window, which is why the window manager
        // shadow is searched instead of the activity's own views.
        row.findViewById(R.id.ib_more).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(attachments.getWindowManager())).getViews();
        // Walks down first children from the popup's root to its ListView; clicking position 0
        // picks the first entry, Download.
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof ListView)) v = ((ViewGroup) v).getChildAt(0);
        ((ListView) v).performItemClick(null, 0, 0);
    }

    private static File documents(String name) { // where DownloadFile saves: Documents/<app_name>
        // Saved files are named after the module id and the title, for example "10_Manual.pdf" for
        // the Manual of module 10.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Tasker/" + name);
    }

    private static void goOffline(Context c) {
        // A null active network makes connectivity checks see no connection.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Taps the GLB row on an OpenGL ES 3 device; returns the screen it starts. */
    private Intent openGlb(boolean arcoreInstalled) {
        ConfigurationInfo gles3 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits, so 0x30000 reports OpenGL ES
        // 3.0.
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles3);
        PackageInfo arcore = new PackageInfo();
        arcore.packageName = "com.google.ar.core";
        // The ARCore package is installed only on request, so this one helper serves both the
        // success test and the missing-ARCore test.
        if (arcoreInstalled) shadowOf(app.getPackageManager()).installPackage(arcore);
        // Row 1 of the attachment list is the GLB model; the returned intent is null when the tap
        // starts no screen.
        attachments().getChildAt(1).performClick();
        return nextStarted(attachments);
    }

    @Test
    public void listsSavedPostsAndOpensOne() {
        // The posts are dated 1 and 2 May, so the header count reads (#2). The newer post, Site B,
        // sorts first, which makes row 1 Site A, id 1001.
        savePost(1001, 1, "Site A", null);
        savePost(1002, 2, "Site B", null);
        View screen = open(10, "Inspection").getView();
        assertEquals("Inspection", text(screen, R.id.name));
        assertEquals("Site inspection form", text(screen, R.id.desc));
        assertEquals("(#2)", text(screen, R.id.count));
        RecyclerView list = rows(screen);
        assertEquals("Site B", text(list.getChildAt(0), R.id.idtext));
        assertTrue(text(list.getChildAt(1), R.id.content).contains("10:00"));
        // Site A was only saved locally, so its status icon is red; tapping it starts a screen
        // with header_id 1001.
        assertStatus(list.getChildAt(1), R.color.red);
        list.getChildAt(1).performClick();
        assertEquals(1001, nextStarted(main).getIntExtra("header_id", 0));
    }

    @Test
    public void fabMakesANewPostButNotInATaskModeModule() {
        open(10, "Inspection");
        main.findViewById(R.id.fab).performClick();
        Intent create = nextStarted(main);
        assertEquals(DetailModuleActivity.class.getName(), create.getComponent().getClassName());
        assertFalse(create.hasExtra("header_id"));
        // Logout is cancelled with the negative button, so the module stays on screen and the FAB
        // still starts a post for module 10.
        main.onMenuItemSelected(new NavDrawerItem("Logout", MainActivity.LOGOUT_TAG, ""));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.fab).performClick(); // still the module shown
        assertEquals(10, nextStarted(main).getIntExtra("module_id", -1));
        // Module 20 is a task-mode module: its FAB starts nothing and instead shows the
        // module_with_task dialog.
        open(20, "Maintenance");
        main.findViewById(R.id.fab).performClick();
        assertNull(nextStarted(main));
        assertEquals(main.getString(R.string.module_with_task), latestDialogMessage());
    }

    @Test
    public void actionModeDeletesTheSelectionOnceConfirmed() {
        savePost(1001, 1, "Site A", null);
        savePost(1002, 2, "Site B", null);
        ModuleFragment f = open(10, "Inspection");
        // The long click starts the action mode with row 0, Site B, selected; delete asks for
        // confirmation before removing anything.
        rows(f.getView()).getChildAt(0).performLongClick();
        action(f, R.id.deleteItem);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("mode finished", () -> f.getActionMode() == null);
        // Once the mode ends, the count drops to (#1) and only the older Site A remains in the
        // database.
        assertEquals("(#1)", text(f.getView(), R.id.count));
        List<PostHeader> left = db.getAllPostByModule(10, new PreferencesManger(app).getUSERID());
        assertEquals(1, left.size());
        assertEquals("Site A", left.get(0).title);
    }

    @Test
    public void actionModeSynchronizesTheSelectionThenItsFiles() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        // The header id comes from the current time in seconds; Site B takes the next id.
        int id = (int) (System.currentTimeMillis() / 1000L);
        savePost(id, 1, "Site A", photo.getPath());
        savePost(id + 1, 2, "Site B", null);
        ModuleFragment f = open(10, "Inspection");
        rows(f.getView()).getChildAt(0).performLongClick();
        action(f, R.id.selectAllItem);
        // Select all sets the mode title to the number of selected rows, here "2".
        assertEquals("2", f.getActionMode().getTitle());
        action(f, R.id.synchronizeItem);
        // Synchronize ends the mode at once while the work goes on in the background. The wait
        // needs both statuses to sum to 2, one each, and the picture value to start with SERVER.
        assertNull(f.getActionMode());
        waitFor("synchronized", () -> f.getAdapter().getItemAtPosition(0).status + f.getAdapter().getItemAtPosition(1).status == 2
                && db.getFilesByHeaderId(f.getAdapter().getItemAtPosition(1).id_post_header).get(0).getValue().startsWith(SERVER));
        // Position 1 holds Site A, the older post and the only one with a picture.
        PostDetail file = db.getFilesByHeaderId(f.getAdapter().getItemAtPosition(1).id_post_header).get(0);
        JSONArray uploads = serverState().getJSONArray("uploads");
        JSONObject upload = null;
        // Finds the server's upload record for this detail by post_detail_id; its size of 4
        // matches the four bytes written to photo.jpg.
        for (int i = 0; i < uploads.length(); i++)
            if (uploads.getJSONObject(i).getString("post_detail_id").equals(file.getPostDetailId())) upload = uploads.getJSONObject(i);
        assertEquals(4, upload.getInt("size"));
        assertEquals(upload.getString("media_file"), file.getValue());
        assertStatus(rows(f.getView()).getChildAt(1), R.color.green);
    }

    @Test
    public void turningTheScreenDuringSyncDoesNotCrash() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        savePost((int) (System.currentTimeMillis() / 1000L), 1, "Site A", photo.getPath());
        ModuleFragment f = open(10, "Inspection");
        rows(f.getView()).getChildAt(0).performLongClick();
        // A one-element array lets the handler lambda store the throwable.
        Throwable[] crash = new Throwable[1]; // what would end the app on a device
        // Exceptions not caught on this thread land in crash instead of escaping the test.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        action(f, R.id.synchronizeItem);
        main.recreate(); // before the answer, after which the files upload
        // The wait ends when the stored post shows status 1, after the screen has been rebuilt.
        waitFor("answer", () -> db.getAllPostByModule(10, new PreferencesManger(app).getUSERID()).get(0).status == 1);
        // Removing the handler restores default handling for later tests.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void actionsIconShowsTheModuleActions() {
        open(10, "Inspection").getView().findViewById(R.id.actionClick).performClick();
        // The sheet is added under the tag "Custom Bottom Sheet". Its root view is a GridView with
        // two actions, the second being Attachments.
        waitFor("sheet", () -> main.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet") != null);
        GridView grid = (GridView) main.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet").getView();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Attachments", text(grid.getAdapter().getView(1, null, grid), R.id.content));
    }

    @Test
    public void attachmentsListGridSearchDownloadAndOpen() throws Exception {
        RecyclerView list = attachments();
        // Module 10 lists two attachments; the style button switches the layout to a two-column
        // grid.
        assertEquals(2, list.getChildCount());
        attachments.findViewById(R.id.btn_change_list_style).performClick();
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        ((SearchView) attachments.findViewById(R.id.search)).setQuery("MAN", false);
        waitFor("search", () -> list.getAdapter().getItemCount() == 1);
        View manual = rows(attachments.getWindow().getDecorView()).getChildAt(0);
        assertEquals("Manual", text(manual, R.id.idtext));
        manual.performClick(); // not downloaded: opened by its URL
        assertEquals(SERVER + "static/manual.pdf", nextStarted(attachments).getStringExtra("pdf_file_url"));

        download(manual);
        File saved = documents("10_Manual.pdf");
        // The more button is hidden once the file is saved; the saved bytes are then compared with
        // a new fetch of the same URL.
        waitFor("download", () -> rows(list).getChildAt(0).findViewById(R.id.ib_more).getVisibility() == View.GONE);
        try (InputStream in = new URL(SERVER + "static/manual.pdf").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        // While offline, the downloaded file still opens, with its local path passed in
        // pdf_file_path instead of a URL.
        goOffline(attachments);
        list.getChildAt(0).performClick(); // downloaded: opened offline from the file
        Intent pdf = nextStarted(attachments);
        assertEquals("com.rajat.pdfviewer.PdfViewerActivity", pdf.getComponent().getClassName());
        assertEquals(saved.getPath(), pdf.getStringExtra("pdf_file_path"));
    }

    @Test
    public void glbModelOpensInTheArScreen() {
        // With ARCore present, the GLB row starts a screen with the model URL in fileGLB. Building
        // that screen shows a loading dialog, and success means the dialog closes with no toast.
        Intent ar = openGlb(true);
        assertEquals(SERVER + "static/pump.glb", ar.getStringExtra("fileGLB"));
        Robolectric.buildActivity(arcoreActivity.class, ar).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("model", () -> !loading.isShowing());
        assertEquals(0, ShadowToast.shownToastCount()); // no "Unable to load renderable"
    }

    @Test
    public void withoutArcoreTheModelIsNotOpened() {
        assertNull(openGlb(false));
        // Without ARCore nothing starts and a snackbar reads "Unable to use arcore ", trailing
        // space included.
        assertEquals("Unable to use arcore ", awaitSnackbar(attachments));
    }

    @Test
    public void failedDownloadKeepsNoFile() {
        // Adds attachment 9, which points to a file the server does not have; it appears as row 2.
        db.addattachment(db.getWritableDatabase(), new Attachment(9, 10, SERVER + "static/gone.pdf", "Gone", null, 1, null));
        RecyclerView list = attachments();
        download(list.getChildAt(2));
        assertEquals("Error downloading file", awaitSnackbar(attachments));
        // A failed download leaves no file behind and keeps the more button visible, so the
        // download can be tried again.
        assertFalse(documents("10_Gone.pdf").exists());
        assertEquals(View.VISIBLE, rows(list).getChildAt(2).findViewById(R.id.ib_more).getVisibility());
    }

    @Test
    public void aRowThatShowedTheArModelShowsTheMoreButtonForAnotherType() {
        // Adds an mp4 attachment named Wiring to module 10.
        db.addattachment(db.getWritableDatabase(), new Attachment(9, 10, SERVER + "static/wiring.mp4", "Wiring", null, 2, null));
        RecyclerView list = attachments();
        SearchView search = attachments.findViewById(R.id.search);
        search.setQuery("pump", false);
        waitFor("pump", () -> list.getAdapter().getItemCount() == 1);
        // The GLB row hides its more button. After the "wiring" search the same row view is
        // rebound to the mp4, which must show the button again.
        assertEquals(View.GONE, rows(list).getChildAt(0).findViewById(R.id.ib_more).getVisibility());
        search.setQuery("wiring", false);
        waitFor("wiring", () -> list.getAdapter().getItemCount() == 1 && text(rows(list).getChildAt(0), R.id.idtext).equals("Wiring"));
        assertEquals(View.VISIBLE, rows(list).getChildAt(0).findViewById(R.id.ib_more).getVisibility());
    }

    @Test
    public void offlineNeitherSynchronizesNorOpensAPdfNotDownloaded() {
        savePost(1001, 1, "Site A", null);
        ModuleFragment f = open(10, "Inspection");
        goOffline(main);
        // While offline, synchronize shows check_network and the post keeps status 0.
        rows(f.getView()).getChildAt(0).performLongClick();
        action(f, R.id.synchronizeItem);
        assertEquals(main.getString(R.string.check_network), awaitSnackbar(main));
        assertEquals(0, db.getAllPostByModule(10, new PreferencesManger(app).getUSERID()).get(0).status);
        // Row 0 is the PDF that was not downloaded: tapping it offline starts nothing and shows
        // the same check_network message.
        attachments().getChildAt(0).performClick();
        assertNull(nextStarted(attachments));
        assertEquals(main.getString(R.string.check_network), awaitSnackbar(attachments));
    }
}
