package com.syrezo.opk.tasker;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

    private static List<String> drawer(MainActivity main) {
        ListView list = main.findViewById(R.id.lst_menu_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((NavDrawerItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void launcherSendsALoggedOutUserToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginSyncsAndBuildsTheDrawer() {
        MainActivity main = login("admin@example.com", "admin123");
        List<String> titles = drawer(main);
        assertEquals(main.getString(R.string.dashboard), titles.get(0));
        assertTrue(titles.toString(), titles.contains(main.getString(R.string.form_test)));
        assertTrue(titles.contains(main.getString(R.string.tools)));
        assertTrue(titles.toString(), titles.contains("Inspection"));
        assertEquals(main.getString(R.string.logout), titles.get(titles.size() - 1));
    }
}
