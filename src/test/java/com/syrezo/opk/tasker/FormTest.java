/*
 * Robolectric tests that drive DetailModuleActivity as a user would: open a new module 10 post
 * from its module screen, fill fields looked up by their numeric field ids, then save, leave or
 * send. Results are checked on both sides. savedPost reads the device database by this run's
 * unique site title, and postWith rebuilds the backend's copy as a map from field id to value.
 * waitFor covers the network round trip and ends when the form finishes or a snackbar appears.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.model.Task;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Issue 7: fill, validate, save and send a form (DetailModuleActivity) against stubs/server. */
public class FormTest extends AppTestBase {
    /**
     * Unique for each test instance, so postWith and savedPost find only this test's post.
     */
    private final String site = "Site " + System.nanoTime();

    private static DetailModuleActivity start(Intent intent) {
        return Robolectric.buildActivity(DetailModuleActivity.class, intent).setup().get();
    }

    /** Opens a new post of module 10 from its module screen's fab, as a user does. */
    private static DetailModuleActivity newInspection(MainActivity main) {
        // Module drawer entries use the module id as their tag; tag 10 opens the Inspection
        // screen, whose fab starts a new form.
        main.onMenuItemSelected(new NavDrawerItem("Inspection", 10, ""));
        main.findViewById(R.id.fab).performClick();
        return start(nextStarted(main));
    }

    /** Field id -> value of the backend's post holding the given value; key 0 holds the task id, -1 the status. */
    private static Map<Integer, String> postWith(String value) throws Exception {
        // Scans every post the backend holds and returns the first one with a detail value equal
        // to the given text.
        JSONArray posts = serverState().getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i), details = post.getJSONObject("details");
            Map<Integer, String> byField = new HashMap<>();
            for (Iterator<String> k = details.keys(); k.hasNext(); ) {
                JSONObject d = details.getJSONObject(k.next());
                // optString turns a missing value into an empty string; a later detail with the
                // same field id replaces an earlier one.
                byField.put(d.getInt("field_id"), d.optString("value"));
            }
            if (byField.containsValue(value)) {
                // Form fields here never use ids 0 and -1, so those keys carry the task id and the
                // submission status next to the field values.
                byField.put(0, post.optString("task_id"));
                byField.put(-1, post.optString("submission_status"));
                return byField;
            }
        }
        // Null means no post matched, which the tests use to check that nothing was sent.
        return null;
    }

    /** Fills a field of each plain type, and the Container's sub-screen closed by its Commit button. */
    private void fillAll(DetailModuleActivity form) {
        ((EditText) form.findViewById(101)).setText(site);
        // Clicking the date field opens a DatePickerDialog; its month argument is zero-based, so
        // index 2 comes back as month 03 in the sent value.
        form.findViewById(102).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(103).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The confirmed time is sent as HH:mm, here 14:05.
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) form.findViewById(104)).setText("2.5");
        form.findViewById(105).performClick();
        ((Spinner) form.findViewById(106)).setSelection(2);
        ((RadioGroup) form.findViewById(107)).check(22);
        // Field 129 opens a sub-form in a second DetailModuleActivity; its button 131 must finish
        // that screen, and field 130's value later appears in the sent post.
        form.findViewById(129).performClick();
        DetailModuleActivity contact = start(nextStarted(form));
        ((EditText) contact.findViewById(130)).setText("Bob");
        contact.findViewById(131).performClick();
        assertTrue(contact.isFinishing());
    }

    /** The post of module 10 stored on the device under this test's title. */
    private PostHeader savedPost() {
        // Looks up by title because the header id is assigned on the device; the first header
        // whose title equals site is returned.
        for (PostHeader h : DatabaseHandler.getInstance(app).getAllPostByModule(10, new PreferencesManger(app).getUSERID()))
            if (site.equals(h.title)) return h;
        return null;
    }

    private void send(DetailModuleActivity form) {
        form.findViewById(R.id.save).performClick();
        // The wait ends when the form finishes.
        waitFor("send", form::isFinishing);
    }

    @Test
    public void filledFormReachesTheBackend() throws Exception {
        DetailModuleActivity form = newInspection(login("admin@example.com", "admin123"));
        fillAll(form);
        send(form);
        Map<Integer, String> post = postWith(site);
        // The date is sent as day/month/two-digit year.
        assertEquals("05/03/24", post.get(102));
        assertEquals("14:05", post.get(103));
        assertEquals("2.5", post.get(104));
        // A checked box is sent as "1".
        assertEquals("1", post.get(105));
        // Spinner position 2 and radio id 22 are sent as their labels, not as indexes.
        assertEquals("Needs repair", post.get(106));
        assertEquals("Rain", post.get(107));
        assertEquals("Bob", post.get(130));
    }

    @Test
    public void sentPostReopensWithItsValues() {
        MainActivity main = login("admin@example.com", "admin123");
        DetailModuleActivity form = newInspection(main);
        fillAll(form);
        send(form);
        PostHeader saved = savedPost();
        // Opening a saved header from the list starts a form filled with its stored values.
        main.onListFragmentInteraction(saved);
        DetailModuleActivity again = start(nextStarted(main));
        assertEquals(site, ((EditText) again.findViewById(101)).getText().toString());
        assertEquals("05/03/24", ((EditText) again.findViewById(102)).getText().toString());
        assertEquals("14:05", ((EditText) again.findViewById(103)).getText().toString());
        assertEquals("2.5", ((EditText) again.findViewById(104)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(105)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(106)).getSelectedItemPosition());
        assertEquals(22, ((RadioGroup) again.findViewById(107)).getCheckedRadioButtonId());
        again.findViewById(129).performClick();
        // The sub-form value is kept too: reopening field 129 shows the committed text.
        assertEquals("Bob", ((EditText) start(nextStarted(again)).findViewById(130)).getText().toString());
    }

    @Test
    public void leavingAsksAndSavesLocally() throws Exception {
        DetailModuleActivity form = newInspection(login("admin@example.com", "admin123"));
        ((EditText) form.findViewById(101)).setText(site);
        // Leaving with entered data asks first; the positive button saves the post locally.
        form.findViewById(R.id.back).performClick();
        assertEquals("Do you want to save your data before leaving?", latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("save", form::isFinishing);
        PostHeader saved = savedPost();
        assertNotNull(saved);
        assertEquals(site, DatabaseHandler.getInstance(app).getValueOfPostDetail(101, saved.id_post_header));
        // The post is stored on the device but is absent from the backend, so leaving does not
        // send it.
        assertNull(postWith(site));
    }

    @Test
    public void taskSentAsCompletedIsDoneOnTheBackend() throws Exception {
        login("user@example.com", "user123");
        TasksActivity tasks = Robolectric.buildActivity(TasksActivity.class).setup().get();
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        // The task list fills the database asynchronously; the wait ends once at least one task is
        // stored.
        waitFor("tasks", () -> !db.getTasks(new PreferencesManger(app).getUSERID()).isEmpty());
        for (Task task : db.getTasks(new PreferencesManger(app).getUSERID()))
            if (task.getTask_id() == 1) tasks.onTaskInteraction(task);
        DetailModuleActivity form = start(nextStarted(tasks));
        ((EditText) form.findViewById(201)).setText(site);
        form.findViewById(R.id.save).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking item 1 in the save dialog sends the post with status "2", and the backend then
        // lists task 1 among the done tasks.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("send", form::isFinishing);
        Map<Integer, String> post = postWith(site);
        assertEquals("1", post.get(0));
        assertEquals("2", post.get(-1));
        // done_tasks is joined into one comma-separated string, so membership is checked on text
        // whatever the element type.
        assertTrue(Arrays.asList(serverState().getJSONArray("done_tasks").join(",").split(",")).contains("1"));
    }

    @Test
    public void invalidFormIsRefusedAndFocusesTheField() {
        DetailModuleActivity form = newInspection(login("admin@example.com", "admin123"));
        ((EditText) form.findViewById(104)).setText("3");
        form.findViewById(R.id.save).performClick();
        EditText name = form.findViewById(101);
        // The field named in the validation result gets the focus and shows the error text.
        assertTrue(name.isFocused());
        assertEquals("Site name is required", String.valueOf(name.getError()));
        waitFor("snackbar", () -> "Site name is required".equals(snackbar(form)));
        // After the refusal a dialog asks whether to leave the invalid form, and the form stays
        // open while it is unanswered.
        assertEquals("The form is not valid, are you sure you want to exit ?", latestDialogMessage());
        assertFalse(form.isFinishing());
    }

    @Test
    public void refusedSendKeepsTheFormOpen() throws Exception {
        DetailModuleActivity form = newInspection(login("admin@example.com", "admin123"));
        // With this token the backend refuses the send.
        app.getSharedPreferences("tasker_preferences", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        ((EditText) form.findViewById(101)).setText(site);
        form.findViewById(R.id.save).performClick();
        waitFor("refusal", () -> snackbar(form) != null);
        assertEquals("Not logged in or token expired", snackbar(form));
        // After the refusal the save button is enabled again, so the user can retry.
        assertTrue(form.findViewById(R.id.save).isEnabled());
        assertFalse(form.isFinishing());
        assertNull(postWith(site));
    }
}
