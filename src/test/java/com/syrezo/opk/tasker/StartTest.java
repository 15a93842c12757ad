/*
 * Exercises start-up and login through Robolectric against the test server. The tests cover
 * redirection to login, the first sync filling the database and the drawer, remember-me, offline
 * login, re-sync from the drawer header, malformed sync replies set through debugPost, the toolbar
 * network icon, login form checks and a disabled account. The helpers fill and submit the login
 * form, switch the shadow network state and count logout calls in the server's log.
 */
package com.syrezo.opk.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.syrezo.opk.tasker.model.ApplicationTasker;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.Module;
import com.syrezo.opk.tasker.model.Task;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    /**
     * Reads the drawer titles in adapter order from the NavDrawerItem entries of the menu
     * ListView.
     */
    private static List<String> drawer(MainActivity main) {
        ListView list = main.findViewById(R.id.lst_menu_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((NavDrawerItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /**
     * Fills email, password and remember-me, then taps sign in. It returns the same activity so
     * callers can wait on its snackbar or started screen.
     */
    private static LoginActivity submit(LoginActivity login, String email, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.check)).setChecked(remember);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets a Wi-Fi NetworkInfo as the active network, CONNECTED and connected when up is true,
     * DISCONNECTED and not connected otherwise.
     */
    private void network(boolean up) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
    }

    /**
     * The sync button lives in the first header view of the navigation view.
     */
    private static void clickHeaderSync(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.sync).performClick();
    }

    /**
     * Counts the server log lines for a successful POST /api/logout by this email. A test compares
     * the count before and after a logout to check that exactly one call was made.
     */
    private static int logoutsOf(String email) throws Exception {
        org.json.JSONArray log = serverState().getJSONArray("log");
        int n = 0;
        for (int i = 0; i < log.length(); i++) if (log.getString(i).contains("POST /api/logout -> 200 " + email)) n++;
        return n;
    }

    @Test
    public void launcherSendsALoggedOutUserToLogin() {
        // With no stored session, MainActivity starts LoginActivity and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginSyncsAndBuildsTheDrawer() {
        MainActivity main = login("admin@example.com", "admin123");
        // The drawer puts dashboard first and logout last, with form test, tools and the synced
        // Inspection module in between.
        List<String> titles = drawer(main);
        assertEquals(main.getString(R.string.dashboard), titles.get(0));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.form_test)));
        assertTrue(titles.contains(main.getString(R.string.tools)));
        assertTrue(titles.toString(), titles.contains("Inspection"));
        assertEquals(main.getString(R.string.logout), titles.get(titles.size() - 1));
    }

    @Test
    public void syncStoresWhatTheDrawerAndFormsRead() {
        MainActivity main = login("user@example.com", "user123");
        DatabaseHandler db = DatabaseHandler.getInstance(main);
        Module inspection = null;
        // Follows the stored data the way the forms read it: Inspection in the first application,
        // then its Status field, its ListBox component, its first option "OK" and that option's
        // extra "S1".
        for (Module m : db.getAllModuleByApplication(db.getAllApplications().get(0).getApplication_id()))
            if (m.getTitle().equals("Inspection")) inspection = m;
        Field status = null;
        for (Field f : db.getAllFieldByModule(inspection.getModule_id()))
            if (f.getLabel().equals("Status")) status = f;
        assertEquals("ListBox", db.getComponent(status.getComponent_id()));
        List<datasourceOption> options = db.getAllDataSourceByID(status.getDatasource_id());
        assertEquals("OK", options.get(0).getContent());
        assertEquals("S1", db.getAllExtraByOPTION(options.get(0).getField_datasourceoption_id()).get(0).getV());
        List<String> tasks = new ArrayList<>();
        // Tasks read with argument 2 include the synced "Fix pump P-100"; module 20 is stored in
        // task mode.
        for (Task t : db.getTasks(2)) tasks.add(t.getTitle());
        assertTrue(tasks.toString(), tasks.contains("Fix pump P-100"));
        assertEquals(1, db.getModule(20).getIs_task_mode());
    }

    @Test
    public void rememberMeOpensHomeUntilLogout() throws Exception {
        // With remember-me checked, once login has started the next screen, a fresh MainActivity
        // starts nothing and stays on home.
        LoginActivity login = submit(loginScreen(), "user@example.com", "user123", true);
        waitFor("login", () -> nextStarted(login) != null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStarted(home));
        ListView list = home.findViewById(R.id.lst_menu_items);
        // The drawer adapter is set only after the sync completes.
        waitFor("sync", () -> list.getAdapter() != null);

        int logouts = logoutsOf("user@example.com");
        // The last drawer item is Logout. Confirming it makes one server logout call and returns
        // to login, after which a fresh MainActivity redirects to login again.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] back = new Intent[1];
        waitFor("logout", () -> (back[0] = nextStarted(home)) != null);
        assertEquals(LoginActivity.class.getName(), back[0].getComponent().getClassName());
        assertEquals(logouts + 1, logoutsOf("user@example.com"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void offlineLoginTakesTheLastStoredCredentials() {
        login("user@example.com", "user123");
        // The password does not appear among the stored preference values.
        assertFalse(app.getSharedPreferences("tasker_preferences", 0).getAll().containsValue("user123"));
        network(false);
        // While offline, a wrong password is refused with check_network and nothing starts. The
        // earlier correct password opens home with the stored drawer, but the header sync is
        // refused.
        LoginActivity login = submit(loginScreen(), "user@example.com", "other", false);
        waitFor("refusal", () -> login.getString(R.string.check_network).equals(snackbar(login)));
        assertNull(nextStarted(login));
        submit(login, "user@example.com", "user123", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        assertTrue(drawer(main).contains("Inspection"));
        clickHeaderSync(main);
        waitFor("no sync offline", () -> main.getString(R.string.check_network).equals(snackbar(main)));
    }

    @Test
    public void drawerHeaderSyncsAgain() {
        MainActivity main = login("admin@example.com", "admin123");
        ListView list = main.findViewById(R.id.lst_menu_items);
        // A header sync rebuilds the drawer with a new adapter, while the fragment count stays the
        // same.
        Object before = list.getAdapter();
        int fragments = main.getSupportFragmentManager().getFragments().size();
        clickHeaderSync(main);
        waitFor("re-sync", () -> list.getAdapter() != before);
        assertTrue(drawer(main).contains("Inspection"));
        assertEquals(fragments, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void syncBuildsTheDrawerPastABadReply() throws Exception {
        // The applications reply carries only a message, and that message, "Maintenance", shows as
        // a snackbar while login still completes.
        debugPost("reply", "{\"applications\": {\"message\": \"Maintenance\"}}");
        MainActivity main = login("admin@example.com", "admin123");
        assertEquals("Maintenance", snackbar(main));
        ListView list = main.findViewById(R.id.lst_menu_items);
        Object before = list.getAdapter();
        // A task with nothing but task_id must not stop the drawer from being rebuilt.
        debugPost("reply", "{\"tasks\": {\"message\": \"success\", \"tasks\": [{\"task_id\": 1}]}}");
        clickHeaderSync(main);
        waitFor("drawer after a malformed task", () -> list.getAdapter() != before);
        Object second = list.getAdapter();
        // the first application lacks its title: only it is left out
        debugPost("reply", "{\"applications\": {\"message\": \"success\", \"cms_applications\": [{\"application_id\": 5},"
                + " {\"application_id\": 6, \"title\": \"Other\", \"description\": \"\", \"cms_modules\": []}]}}");
        clickHeaderSync(main);
        waitFor("drawer after a malformed application", () -> list.getAdapter() != second);
        // Application 5 has no title, so only application 6 is stored.
        List<ApplicationTasker> applications = DatabaseHandler.getInstance(app).getAllApplications();
        assertEquals(1, applications.size());
        assertEquals(6, applications.get(0).getApplication_id());
    }

    @Test
    public void toolbarShowsTheNetworkState() {
        MainActivity main = login("user@example.com", "user123");
        ImageView icon = main.findViewById(R.id.iv_networkStatus);
        network(false);
        // The CONNECTIVITY_ACTION broadcast switches the toolbar icon, which is checked by the
        // resource id its drawable was created from.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("offline icon", () -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.offline);
        network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("online icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.online);
    }

    @Test
    public void loginFormErrors() {
        LoginActivity login = loginScreen();
        EditText email = login.findViewById(R.id.email);
        // An empty email gives the required error and an email without "@" gives the invalid one.
        // A well-formed email with a wrong password reaches the server and shows its refusal
        // without starting a screen.
        submit(login, "", "x", false);
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        submit(login, "user.example.com", "x", false);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        submit(login, "user@example.com", "wrong", false);
        waitFor("refused login", () -> "Invalid e-mail or password".equals(snackbar(login)));
        assertNull(nextStarted(login));
    }

    @Test
    public void disabledAccountIsLoggedOutWithTheErrorDialog() {
        // The disabled account logs in, then is sent back to login; the login screen built from
        // that intent shows the user_disable dialog.
        MainActivity main = login("disabled@example.com", "disabled123");
        Intent[] back = new Intent[1];
        waitFor("forced logout", () -> (back[0] = nextStarted(main)) != null);
        assertEquals(LoginActivity.class.getName(), back[0].getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, back[0]).setup();
        assertEquals(main.getString(R.string.user_disable), latestDialogMessage());
    }
}
