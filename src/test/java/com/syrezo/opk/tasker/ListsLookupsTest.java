/*
 * Drives module 10's form through Robolectric to cover its list-type fields and its remote
 * lookups. openForm types a title into field 101 that is unique to each run, and saveAndSend finds
 * the sent post on the backend by that title. Screens are chained by hand. open takes the intent
 * the current screen started last, pauses and stops that screen, and builds the next one. back
 * restarts the earlier screen and drains the main looper. The form controller is kept in a field
 * because open, back, lookUp and saveAndSend all act on it.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.syrezo.opk.tasker.component.ListItemActivity;
import com.syrezo.opk.tasker.component.ListMultiSelectActivity;
import com.syrezo.opk.tasker.component.ListSearchActivity;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.PostDetail;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Lists in forms (ListItem, SearchList, TodoList, MultiSelect) and remote lookups, in module 10. */
public class ListsLookupsTest extends AppTestBase {
    /**
     * Controller of the form opened last. saveAndSend and the snackbar checks read it, so openForm
     * must run before them.
     */
    private ActivityController<DetailModuleActivity> form;
    /**
     * nanoTime makes the title unique to each test instance, so saveAndSend matches only this
     * test's post among all the posts the backend holds.
     */
    private final String site = "Site " + System.nanoTime();

    /**
     * headerId 0 stands for a new post, so no header_id extra is added.
     */
    private DetailModuleActivity openForm() {
        return openForm(login("admin@example.com", "admin123"), 0);
    }

    /** Opens module 10's form as MainActivity does: a new post, or the saved post headerId. */
    private DetailModuleActivity openForm(MainActivity main, int headerId) {
        Intent intent = new Intent(main, DetailModuleActivity.class);
        DetailModuleActivity.init(main);
        intent.putExtra("module_id", 10).putExtra("title", "Inspection").putExtra("is_task_mode", 0);
        // Only a positive id loads a saved post. With 0 the extra is left out and the form starts
        // empty.
        if (headerId > 0) intent.putExtra("header_id", headerId);
        // setup runs create, start and resume. The controller is stored so that later helpers can
        // pause or restart it.
        form = Robolectric.buildActivity(DetailModuleActivity.class, intent).setup();
        ((EditText) form.get().findViewById(101)).setText(site);
        return form.get();
    }

    /** Logs in and stores post 1001 of module 10 with "Leaks" checked in its MultiSelect field 109. */
    private MainActivity savedPost() {
        MainActivity main = login("admin@example.com", "admin123");
        String created = "01/05/2024 10:00:00";
        // The last argument is created.substring(0, 10), the ten-character date part with the time
        // dropped.
        db().addPostHeader(new PostHeader(1001, 10, 0, 0, created, new PreferencesManger(app).getUSERID(), 0, created.substring(0, 10)));
        // A saved detail for header 1001 and field 109 whose value is "Leaks".
        // aSecondMultiSelectStillLoadsItsSavedChoices expects to find it checked.
        db().addPostDetail(new PostDetail("10011", 1001, 109, 41, "100", "Leaks", "", 0, "4", 0, created), true);
        return main;
    }

    private DatabaseHandler db() {
        return DatabaseHandler.getInstance(app);
    }

    /** Starts what `from` started last, pausing `from` as Android does. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        // nextStarted gives the intent the activity started last. If its component is not the
        // expected class, the test fails here before a wrong screen is built.
        Intent next = nextStarted(from.get());
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Pausing and stopping the caller first follows the lifecycle Android runs when one
        // activity covers another, so back can later restart it.
        from.pause().stop();
        return Robolectric.buildActivity(type, next).setup();
    }

    private static void back(ActivityController<?> to) {
        // restart then resume is the lifecycle of a screen coming back to the front. idle then
        // runs whatever that posted to the main looper before the next assertion.
        to.restart().resume();
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new view with no convertView, so the row reflects the current
        // adapter data even if the ListView has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Saves and sends the form; returns the values the backend stored for each field id. */
    private JSONObject saveAndSend() throws Exception {
        form.get().findViewById(R.id.save).performClick();
        // Saving finishes the form once the post is sent, and waitFor is given isFinishing as the
        // sign that sending is done.
        waitFor("sent", () -> form.get().isFinishing());
        JSONArray posts = serverState().getJSONArray("posts");
        // Posts are matched on the unique title typed into field 101. The first match's details
        // object is returned, with one entry per detail holding field_id and value.
        for (int i = 0; i < posts.length(); i++) {
            if (site.equals(posts.getJSONObject(i).getString("title"))) return posts.getJSONObject(i).getJSONObject("details");
        }
        throw new AssertionError("post not sent");
    }

    private static List<String> values(JSONObject details, int fieldId) throws Exception {
        List<String> out = new ArrayList<>();
        // keys() yields an Iterator, so the method reference adapts it to Iterable for the
        // enhanced for loop.
        for (String k : (Iterable<String>) details::keys) {
            // Several details can share one field id, for example one per ListItem row, so all of
            // their values are collected.
            if (details.getJSONObject(k).getInt("field_id") == fieldId) out.add(details.getJSONObject(k).getString("value"));
        }
        // sort(null) uses natural order, so the result does not depend on JSON key order. For
        // example "Pressure" and "Leaks" come back as [Leaks, Pressure].
        out.sort(null);
        return out;
    }

    /** Fab → a new item screen over the ListItem's child fields → Done. */
    private void addItem(ActivityController<ListItemActivity> list, String description) {
        list.get().findViewById(R.id.fab).performClick();
        // The fab starts a DetailModuleActivity over the list's child fields, and open builds that
        // screen from the intent.
        ActivityController<DetailModuleActivity> item = open(list, DetailModuleActivity.class);
        ((EditText) item.get().findViewById(124)).setText(description);
        // The check button must finish the item screen. back then restarts the list so that it
        // holds the new row.
        item.get().findViewById(R.id.check).performClick();
        assertTrue(item.get().isFinishing());
        back(list);
    }

    @Test
    public void listItemAddsEditsDeletesAndSendsItems() throws Exception {
        // Field 122 is the ListItem field, and tapping it starts ListItemActivity.
        openForm().findViewById(122).performClick();
        ActivityController<ListItemActivity> list = open(form, ListItemActivity.class);
        for (String d : new String[]{"crack", "leak", "rust"}) addItem(list, d);
        ListView rows = list.get().findViewById(R.id.container);
        assertEquals(3, rows.getAdapter().getCount());
        // delete two in the action mode
        row(rows, 0).findViewById(R.id.parentContainer).performLongClick();
        // A long click on row 0 starts the action mode. After that, a plain click on row 1 adds it
        // to the selection instead of opening it.
        row(rows, 1).findViewById(R.id.parentContainer).performClick();
        // The delete action sits in the action mode bar, which is found from the window's decor
        // view and not from the activity content.
        list.get().getWindow().getDecorView().findViewById(R.id.deleteItem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm click is handled through the main looper, so the count is read only after
        // idle.
        idle();
        assertEquals(1, rows.getAdapter().getCount());
        // edit the one left
        row(rows, 0).findViewById(R.id.parentContainer).performClick();
        ActivityController<DetailModuleActivity> item = open(list, DetailModuleActivity.class);
        EditText description = item.get().findViewById(124);
        // Which item survives is not asserted, only that it is one of the three.
        String left = description.getText().toString();
        assertTrue(left, List.of("crack", "leak", "rust").contains(left));
        description.setText(left + " fixed");
        item.get().findViewById(R.id.check).performClick();
        back(list);
        assertEquals(1, ((ListView) list.get().findViewById(R.id.container)).getAdapter().getCount());
        // onCheck is called directly with a null view. The form then sends the single edited row
        // under field 124.
        list.get().onCheck(null);
        back(form);
        assertEquals(List.of(left + " fixed"), values(saveAndSend(), 124));
    }

    @Test
    public void searchListShowsExtrasAndPutsTheChoiceInTheField() {
        // Field 108 is a search list, opened in ListSearchActivity.
        openForm().findViewById(108).performClick();
        ActivityController<ListSearchActivity> search = open(form, ListSearchActivity.class);
        ((SearchView) search.get().findViewById(R.id.search)).setQuery("valve", false);
        // The query filter runs through the main looper. After idle, only one entry matches
        // "valve".
        idle();
        ListView list = search.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking the row opens DetailSearchActivity, which shows the entry's extra columns as
        // key and value rows.
        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<DetailSearchActivity> detail = open(search, DetailSearchActivity.class);
        View extra = row(detail.get().findViewById(R.id.container), 0);
        assertEquals("Maker Flowco", text(extra, R.id.text) + " " + text(extra, R.id.text2));
        // Check on the details screen also finishes the search screen. Once both are restarted,
        // the chosen label is in field 108.
        detail.get().findViewById(R.id.check).performClick();
        back(search);
        assertTrue(search.get().isFinishing());
        back(form);
        assertEquals("Valve V-7", ((EditText) form.get().findViewById(108)).getText().toString());
    }

    @Test
    public void emptySearchShowsNothingThenClearingShowsAll() {
        openForm().findViewById(108).performClick();
        ActivityController<ListSearchActivity> search = open(form, ListSearchActivity.class);
        SearchView query = search.get().findViewById(R.id.search);
        ListView list = search.get().findViewById(R.id.list);
        // An unmatched query empties the list. Clearing it brings back all three entries, so an
        // empty query means no filter at all.
        query.setQuery("no such thing", false);
        idle();
        assertEquals(0, list.getAdapter().getCount());
        query.setQuery("", false);
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void todoListFiltersDoneAndToDoAndOpensSubForms() throws Exception {
        // Field 126 opens a to-do list, also shown by ListSearchActivity, with two steps.
        openForm().findViewById(126).performClick();
        ActivityController<ListSearchActivity> todo = open(form, ListSearchActivity.class);
        ListView list = todo.get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Opening a step shows a sub-form titled with the step's name, whose first detail row
        // holds its duration.
        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<DetailModuleActivity> step = open(todo, DetailModuleActivity.class);
        assertEquals("Clean filter", text(step.get().getWindow().getDecorView(), R.id.title));
        assertEquals("10 min", text(row(step.get().findViewById(R.id.container), 0), R.id.text2));
        ((EditText) step.get().findViewById(128)).setText("filter cleaned");
        step.get().findViewById(R.id.check).performClick();
        back(todo);
        Spinner filter = todo.get().findViewById(R.id.spinner_nav);
        // Spinner position 1 keeps only the done steps. Here that is the step just filled in, and
        // it shows its done marker.
        filter.setSelection(1);
        idle();
        list = todo.get().findViewById(R.id.list);
        assertEquals("Clean filter", text(row(list, 0), R.id.text));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.done).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // Position 2 keeps the steps still to do, which is the one not filled in.
        filter.setSelection(2);
        idle();
        list = todo.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Oil motor", text(row(list, 0), R.id.text));
        // onCheck hands the list back to the form, and only the filled-in step's text is sent
        // under field 128.
        todo.get().onCheck(null);
        back(form);
        assertEquals(List.of("filter cleaned"), values(saveAndSend(), 128));
    }

    @Test
    public void multiSelectPutsTheCheckedChoicesInTheField() throws Exception {
        openForm().findViewById(109).performClick();
        ActivityController<ListMultiSelectActivity> multi = open(form, ListMultiSelectActivity.class);
        ListView list = multi.get().findViewById(R.id.list);
        // Ticking row 0's checkbox selects it without opening anything. Clicking row 2 itself
        // opens its details.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        list.performItemClick(row(list, 2), 2, 2);
        ActivityController<DetailSearchActivity> detail = open(multi, DetailSearchActivity.class);
        assertEquals("gauge", text(row(detail.get().findViewById(R.id.container), 0), R.id.text2));
        // Check on the details screen selects that row, so its checkbox is ticked when the list
        // comes back.
        detail.get().findViewById(R.id.check).performClick();
        back(multi);
        assertTrue(((android.widget.CheckBox) row(list, 2).findViewById(R.id.checkbox)).isChecked());
        // Back, not a check button, hands the selection to the form.
        multi.get().onBackPressed();
        back(form);
        // Rows 0 and 2 come out as Leaks and Pressure in the sorted values.
        assertEquals(List.of("Leaks", "Pressure"), values(saveAndSend(), 109));
    }

    @Test
    public void aSecondMultiSelectStillLoadsItsSavedChoices() {
        MainActivity main = savedPost();
        // Field 132 copies field 109's component, parent, ranking and data source under a new id,
        // so two MultiSelect fields share one source.
        for (Field f : db().getAllFieldByModule(10)) { // a copy of field 109, opened first
            if (f.getField_id() == 109) db().addfield(db().getWritableDatabase(), new Field(132, f.getComponent_id(), 10, f.getParent_field_id(), "More checks", f.getRanking(), 0, f.getDatasource_id(), null));
        }
        // The copy is opened and left first. Field 109 must still show row 0, the "Leaks" saved by
        // savedPost, as checked.
        openForm(main, 1001).findViewById(132).performClick();
        open(form, ListMultiSelectActivity.class).get().onBackPressed();
        back(form);
        form.get().findViewById(109).performClick();
        ListView list = open(form, ListMultiSelectActivity.class).get().findViewById(R.id.list);
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aReopenedItemListForwardsTheSavedPostId() {
        openForm(savedPost(), 1001).findViewById(122).performClick();
        ActivityController<ListItemActivity> list = open(form, ListItemActivity.class);
        // One item is added, the list is closed and then reopened. Clicking the row must start the
        // item screen with header_id 1001, the saved post the form was opened on.
        addItem(list, "crack");
        list.get().onCheck(null);
        back(form);
        form.get().findViewById(122).performClick();
        list = open(form, ListItemActivity.class);
        row(list.get().findViewById(R.id.container), 0).findViewById(R.id.parentContainer).performClick();
        assertEquals(1001, nextStarted(list.get()).getIntExtra("header_id", 0));
    }

    /** Types the value into a field with a data request, taps its search icon and picks a lookup. */
    private Intent lookUp(int fieldId, String value, int which) {
        // Each call opens a new form and stores it in the form field, so snackbar and saveAndSend
        // read this form.
        EditText field = openForm().findViewById(fieldId);
        field.setText(value);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands two pixels inside the right edge, at mid height, where the search
            // icon is tapped. DOWN and UP share one timestamp.
            field.dispatchTouchEvent(MotionEvent.obtain(t, t, action, field.getWidth() - 2, field.getHeight() / 2f, 0));
        }
        // The icon opens a dialog of lookup kinds, and which picks one by position.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, which, which);
        // A one-element array lets the lambda store the intent it read, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The wait ends when the form has started a screen or shows a snackbar. In the snackbar
        // case next[0] stays null, and null is returned.
        waitFor("lookup", () -> (next[0] = nextStarted(form.get())) != null
                || snackbar(form.get()) != null);
        return next[0];
    }

    @Test
    public void lookupDetailsOpenTheRecordsKeysAndValues() {
        // Lookup 0 on field 120 gives an intent for DetailSearchActivity. Each row is collected as
        // key=value in adapter order.
        Intent next = lookUp(120, "p-100", 0);
        ListView extras = Robolectric.buildActivity(DetailSearchActivity.class, next).setup().get().findViewById(R.id.container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < extras.getAdapter().getCount(); i++) {
            rows.add(text(row(extras, i), R.id.text) + "=" + text(row(extras, i), R.id.text2));
        }
        assertEquals(List.of("Name=Pump P-100", "Status=Running", "Checked=08:30, 1 Dec", "Photo=static/pump.png", "Alarm=#2E7D32"), rows);
    }

    @Test
    public void extendedLookupShowsTextImageAndColourRows() {
        // Lookup 1 gives an intent for RemoteRequestActivity, whose root layout holds one row per
        // entry.
        RemoteRequestActivity rra = Robolectric.buildActivity(RemoteRequestActivity.class, lookUp(120, "V-7", 1)).setup().get();
        LinearLayout root = rra.findViewById(R.id.root);
        // a row then a divider for each entry: Name, Status (text), Photo (image), Alarm (colour)
        assertEquals(8, root.getChildCount());
        // In each entry row, child 0 is the key and child 1 the value text.
        assertEquals("Valve V-7", ((TextView) ((LinearLayout) root.getChildAt(0)).getChildAt(1)).getText().toString());
        // Index 4 is the third entry, Photo, because each entry takes a row and a divider: 0, 2,
        // 4, 6.
        assertTrue(((LinearLayout) root.getChildAt(4)).getChildAt(0) instanceof ImageView);
        LinearLayout alarm = (LinearLayout) root.getChildAt(6);
        assertEquals("Alarm", ((TextView) alarm.getChildAt(0)).getText().toString());
        // The colour entry is shown as the row's background rather than as text.
        assertNotNull(alarm.getBackground());
    }

    @Test
    public void lookupOfAnUnknownValueShowsTheBackendMessage() {
        // An unknown value on field 121 starts no screen, so lookUp returns null once the
        // backend's message shows in a snackbar.
        assertNull(lookUp(121, "S-404", 0));
        assertEquals("No record for 'S-404'", snackbar(form.get()));
    }
}
