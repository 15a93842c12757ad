/*
 * Robolectric tests of the dashboard and the task list, each run after a real login against the
 * test backend. Tests store local posts with savePost, then open the dashboard through the drawer
 * so it reads them. They press buttons and then check the bar chart, the sync counters, the
 * started intents, or what serverState says the backend received. Sync answers arrive on other
 * threads, so checks that follow a sync go through waitFor, which keeps idling the main looper
 * until the condition holds.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syrezo.opk.tasker.chartBar.BarEntry;
import com.syrezo.opk.tasker.fragment.DashBoardFragment;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.PostDetail;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class DashboardTest extends AppTestBase {
    /**
     * Format of the day string passed as the last PostHeader argument in savePost.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Monday of the current week, so the chart tests can put posts in known bars whatever day the
     * test runs.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(DayOfWeek.MONDAY);
    /**
     * Ids handed out by savePost, one per post; each post's detail row id is ten times its header
     * id.
     */
    private int nextId = 1000;

    /**
     * Counts the backend log lines that contain the request text, such as "POST /api/tasks".
     * Comparing the counts before and after an action keeps the check independent of earlier
     * requests.
     */
    private static int logged(String request) throws Exception {
        JSONArray log = serverState().getJSONArray("log");
        int n = 0;
        for (int i = 0; i < log.length(); i++) if (log.getString(i).contains(request)) n++;
        return n;
    }

    /** Stores a post the way DetailModuleActivity saves one locally: its header, then its details. */
    private int savePost(int moduleId, int taskId, LocalDate day, int fieldId, String value, String file) {
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        int id = nextId++;
        // The timestamp joins the ISO form of the day with a fixed time, giving "yyyy-MM-dd
        // 10:00:00", while the last argument uses DAY.
        db.addPostHeader(new PostHeader(id, moduleId, 0, taskId, day + " 10:00:00", 2, 0, day.format(DAY)));
        // The detail id is the header id times ten as a string, so post 1000 gets detail "10000";
        // the flag before the timestamp is 1 only when a file path is given.
        db.addPostDetail(new PostDetail("" + (id * 10), id, fieldId, 0, "0", value, file, 0, "", file.isEmpty() ? 0 : 1, day + " 10:00:00"), true);
        return id;
    }

    /** Opens the dashboard from the drawer, so it reads what the test stored. */
    private static DashBoardFragment dashboard(MainActivity main) {
        // Selecting the dashboard tag puts a new fragment in the frame, and this one reads the
        // posts stored after login; idling lets the fragment transaction finish before the lookup.
        main.onMenuItemSelected(new NavDrawerItem(main.getString(R.string.dashboard), MainActivity.DASHBOARD_TAG, ""));
        shadowOf(Looper.getMainLooper()).idle();
        return (DashBoardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The entry of a server state list that mentions the given text, or null. */
    private static JSONObject find(JSONArray list, String text) throws Exception {
        for (int i = 0; i < list.length(); i++) if (list.get(i).toString().contains(text)) return list.getJSONObject(i);
        return null;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Y values of the first data set, one per weekday starting with Monday. The list is empty
     * while the no-data view is visible, and this is how tests check for an empty week.
     */
    private static List<Float> bars(DashBoardFragment f) {
        List<Float> ys = new ArrayList<>();
        if (f.binding.dashboardActivity.containerNoKpi.getVisibility() == View.VISIBLE) return ys;
        for (BarEntry e : f.binding.dashboardActivity.barChart.getData().getDataSets().get(0).getEntries()) ys.add(e.getY());
        return ys;
    }

    @Test
    public void todaysTaskOpensItsFormAndViewAllOpensTheTaskList() {
        MainActivity main = login("user@example.com", "user123");
        DashBoardFragment f = (DashBoardFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        RecyclerView list = f.binding.todayTasks.rvList;
        // The logged-in account is expected to have exactly one task today.
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView creates no child views until it is measured and laid out, so without these
        // two calls getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Fix pump P-100", text(list.getChildAt(0).findViewById(R.id.title)));
        list.getChildAt(0).findViewById(R.id.btn_detail).performClick();
        Intent form = nextStarted(main);
        assertEquals(DetailModuleActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(1, form.getIntExtra("task_id", 0));
        assertEquals(20, form.getIntExtra("module_id", 0));
        f.binding.todayTasks.btnViewAll.performClick();
        assertEquals(TasksActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void syncAllSendsEachPostThenItsFilesAndTheCountsFollow() throws Exception {
        MainActivity main = login("user@example.com", "user123");
        // nanoTime makes the text unique, so find can pick this test's post out of everything the
        // backend holds.
        String work = "seal replaced " + System.nanoTime();
        File photo = new File(app.getFilesDir(), "dash" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        savePost(20, 1, LocalDate.now(), 201, work, "");
        // The second post has task id 0 and carries a five-byte file, so the sync must send the
        // post and then upload its file.
        savePost(10, 0, LocalDate.now(), 111, photo.getPath(), photo.getPath());
        DashBoardFragment f = dashboard(main);
        // Both stored posts count as not synced before the button is pressed.
        assertEquals("2", text(f.binding.syncStatus.tvNotSyncDataCount));
        f.binding.syncStatus.btnSyncAll.performClick();
        // The wait ends only when both counters have moved: 0 not synced and 2 synced.
        waitFor("sync all", () -> text(f.binding.syncStatus.tvNotSyncDataCount).equals("0") && text(f.binding.syncStatus.tvSyncDataCount).equals("2"));
        assertEquals(View.INVISIBLE, f.binding.syncStatus.btnSyncAll.getVisibility());
        JSONObject state = serverState();
        assertEquals(1, find(state.getJSONArray("posts"), work).getInt("task_id"));
        JSONObject upload = find(state.getJSONArray("uploads"), photo.getName());
        // A size of 5 shows that the whole file body arrived.
        assertEquals(5, upload.getInt("size"));
        assertEquals("1", upload.getString("media_type"));
    }

    @Test
    public void chartChangesWeekAndFiltersByForm() {
        MainActivity main = login("user@example.com", "user123");
        savePost(10, 0, MONDAY, 101, "a", "");
        savePost(10, 0, MONDAY.plusDays(1), 101, "b", "");
        savePost(20, 0, MONDAY, 201, "c", "");
        savePost(10, 0, MONDAY.minusWeeks(1).plusDays(2), 101, "d", "");
        DashBoardFragment f = dashboard(main);
        // Monday holds the module 10 and module 20 posts (2) and Tuesday one post (1). The post
        // dated in the previous week is not counted here.
        assertEquals(List.of(2f, 1f, 0f, 0f, 0f, 0f, 0f), bars(f));

        f.binding.dashboardActivity.btnFilter.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The Inspection entry is found by its label rather than by a fixed position in the list.
        int inspection = 0;
        while (!dialog.getListView().getAdapter().getItem(inspection).equals("Inspection")) inspection++;
        shadowOf(dialog.getListView()).performItemClick(inspection);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With only Inspection (module 10) chosen, Monday drops to 1 because the module 20 post is
        // filtered out.
        assertEquals(List.of(1f, 1f, 0f, 0f, 0f, 0f, 0f), bars(f));

        String week = text(f.binding.dashboardActivity.tvWeek);
        f.binding.dashboardActivity.btnPrevious.performClick();
        assertNotEquals(week, text(f.binding.dashboardActivity.tvWeek));
        // One week back, the post dated Monday plus two days falls on Wednesday, index 2, and the
        // filter still applies.
        assertEquals(List.of(0f, 0f, 1f, 0f, 0f, 0f, 0f), bars(f));
        f.binding.dashboardActivity.btnPrevious.performClick();
        // Two weeks back there are no posts, so bars returns the empty list from the no-data view.
        assertEquals(List.of(), bars(f));
        f.binding.dashboardActivity.btnNext.performClick();
        f.binding.dashboardActivity.btnNext.performClick();
        assertEquals(week, text(f.binding.dashboardActivity.tvWeek));
        // Going forward twice returns to the first week, and the module filter is still applied.
        assertEquals(List.of(1f, 1f, 0f, 0f, 0f, 0f, 0f), bars(f));
    }

    @Test
    public void taskListRefreshesShowsTheDoneStateAndOpensATaskForm() throws Exception {
        login("user@example.com", "user123");
        int before = logged("POST /api/tasks");
        // The task 1 post goes through updatePostHeader before the list opens; the row for that
        // task is then expected to show the done icon.
        DatabaseHandler.getInstance(app).updatePostHeader(savePost(20, 1, LocalDate.now(), 201, "done", ""));
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        // The refresh is taken as handled once the last dialog shown is no longer showing.
        waitFor("tasks refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(logged("POST /api/tasks") > before);
        RecyclerView list = tasks.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        View later = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            boolean first = text(row.findViewById(R.id.text)).equals("Fix pump P-100");
            if (!first) later = row;
            // Constant states are compared because two drawables loaded from the same resource are
            // different instances.
            assertEquals(app.getDrawable(first ? R.mipmap.done : R.mipmap.check).getConstantState(),
                    ((ImageView) row.findViewById(R.id.done)).getBackground().getConstantState());
        }
        later.performClick();
        Intent form = nextStarted(tasks);
        assertEquals(DetailModuleActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, form.getIntExtra("task_id", 0));
        assertEquals(20, form.getIntExtra("module_id", 0));
        // A form opened from the task list carries is_task_mode 1 along with the task and module
        // ids.
        assertEquals(1, form.getIntExtra("is_task_mode", 0));
    }

    @Test
    public void syncAllRefusedForADisabledAccountLogsOut() throws Exception {
        MainActivity main = login("user@example.com", "user123");
        savePost(20, 1, LocalDate.now(), 201, "refused", "");
        DashBoardFragment f = dashboard(main);
        // Signs in the disabled account directly and writes its token to the app's preferences, so
        // the next sync request is made as that account.
        HttpURLConnection auth = (HttpURLConnection) new URL(SERVER + "api/auth").openConnection();
        auth.setDoOutput(true);
        auth.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = auth.getOutputStream()) {
            out.write("{\"email\":\"disabled@example.com\",\"password\":\"disabled123\"}".getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(auth.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        app.getSharedPreferences("tasker_preferences", 0).edit().putString("token", token).commit();
        f.binding.syncStatus.btnSyncAll.performClick();
        Intent[] login = new Intent[1];
        waitFor("forced logout", () -> (login[0] = nextStarted(main)) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // LoginActivity receives the disabled-account message as its error extra.
        assertEquals(main.getString(R.string.user_disable), login[0].getStringExtra("error"));
        // The refused post still counts as not synced.
        assertEquals(1, DatabaseHandler.getInstance(app).getNotSynchedTasksCount(2));
    }

    @Test
    public void turningTheScreenDuringSyncDoesNotCrash() throws Exception {
        MainActivity main = login("user@example.com", "user123");
        File photo = new File(app.getFilesDir(), "turn" + System.nanoTime() + ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        savePost(10, 0, LocalDate.now(), 111, photo.getPath(), photo.getPath());
        DashBoardFragment f = dashboard(main);
        Throwable[] crash = new Throwable[1]; // what would end the app on a device
        // The handler records exceptions thrown on the test thread while the looper runs, so the
        // assertNull below reports them instead of the test ending at the throw.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        f.binding.syncStatus.btnSyncAll.performClick();
        main.recreate(); // before the answer, after which the files upload
        // The wait ends once the post is marked synced, which happens after the activity has been
        // recreated.
        waitFor("answer", () -> DatabaseHandler.getInstance(app).getNotSynchedTasksCount(2) == 0);
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void aFileThatCannotBeReadStopsTheUpload() throws Exception {
        MainActivity main = login("user@example.com", "user123");
        File gone = new File(app.getFilesDir(), "gone" + System.nanoTime() + ".jpg");
        // The file is never written, so the stored path points at nothing.
        savePost(10, 0, LocalDate.now(), 111, gone.getPath(), gone.getPath());
        DashBoardFragment f = dashboard(main);
        f.binding.syncStatus.btnSyncAll.performClick();
        // The unreadable file ends the upload with this snackbar message.
        waitFor("upload error", () -> "Error uploading files".equals(snackbar(f.requireActivity())));
        // No upload under that file name reached the backend.
        assertNull(find(serverState().getJSONArray("uploads"), gone.getName()));
    }
}
