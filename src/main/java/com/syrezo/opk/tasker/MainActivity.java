/*
 * Main screen after login: a navigation drawer lists the dashboard, the admin and demo entries,
 * the modules stored locally and logout, and picking an entry swaps the fragment shown in the
 * frame. On first start while online, or when the header's sync icon is tapped, three POST
 * requests run in a chain: components, then applications with their modules and module content,
 * then tasks. Each reply is written to the local database inside transactions, and updateView then
 * rebuilds the drawer from what is stored. selectedModule and title_selected_module hold the last
 * drawer choice, and both the fab and a tap in the post list use them to open
 * DetailModuleActivity. A connectivity receiver is registered in onCreate and removed in
 * onDestroy, and updateInternetStatus swaps the online/offline icon.
 */
package com.syrezo.opk.tasker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.syrezo.opk.tasker.broadcastReceiver.NetworkChangeReceiver;
import com.syrezo.opk.tasker.fragment.DashBoardFragment;
import com.syrezo.opk.tasker.fragment.ModuleFragment;
import com.syrezo.opk.tasker.model.Action;
import com.syrezo.opk.tasker.model.ApplicationTasker;
import com.syrezo.opk.tasker.model.Attachment;
import com.syrezo.opk.tasker.model.Component;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.Module;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.model.Task;
import com.syrezo.opk.tasker.model.Validation;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.model.datasourceextra;
import com.syrezo.opk.tasker.trackUtils.TrackSharedPref;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerItem;
import com.syrezo.opk.tasker.utils.drawer.NavDrawerListAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Receives post taps from ModuleFragment through onListFragmentInteraction and opens the matching
 * post in DetailModuleActivity.
 */
public class MainActivity extends BaseActivity
        implements
        ModuleFragment.OnListFragmentInteractionListener {

    /**
     * Drawer entry tags. Module entries use their module id as the tag, so onMenuItemSelected
     * tells the fixed entries apart from modules by comparing against these values.
     */
    public static final int DASHBOARD_TAG = 0;
    public static final int QR_TEST_TAG = 1;
    public static final int TOOLS_TAG = 994;
    public static final int SEPARATOR_TAG = 995;
    public static final int LOGOUT_TAG = 999;
    private FloatingActionButton fab;
    /**
     * Tag of the last drawer entry that swapped the fragment. The value -1 means no entry has been
     * picked yet, and the fab ignores taps while it holds that value.
     */
    private int selectedModule = -1;
    /**
     * Title of the last module picked in the drawer. It is passed as the screen title when the fab
     * or a post tap opens DetailModuleActivity.
     */
    private String title_selected_module = "";
    /**
     * Set by the header's sync icon just before a new chain of requests starts. updateView reads
     * it to decide whether to add a dashboard, and then clears it, so only the first build after a
     * sync skips that step.
     */
    private boolean fromSync;
    /**
     * Loading dialog shown by getComponents. It stays up through the applications request and is
     * dismissed in updateView, or on the error and parse-failure paths of
     * getApplicationsAndModules.
     */
    private ProgressDialog dialog;
    private DatabaseHandler databaseHandler;
    private PreferencesManger preferencesManger;
    private ListView listMenuItems;
    private Toolbar toolbar;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView toolbar_title;
    private Button btn_istrack;
    private TrackSharedPref trackSharedPref;
    private NetworkChangeReceiver receiver;
    private AppCompatImageView ivNetworkStatus;

    @Override
    protected void onStart() {
        super.onStart();
        if (preferencesManger.getIsConnected()) {
            // trackSharedPref is created only on this path, so the click listener set up in
            // flashTrackButton always finds it set.
            trackSharedPref = new TrackSharedPref(MainActivity.this);
            if (trackSharedPref.isTracked()) flashTrackButton();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Nammu must be initialised before askForPermission is used in onMenuItemSelected.
        Nammu.init(this);

        // The receiver is registered before the login check, so it is registered on both paths.
        // onDestroy unregisters it in either case, including after finish() sends the user to
        // LoginActivity.
        receiver = new NetworkChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        ivNetworkStatus = findViewById(R.id.iv_networkStatus);

        preferencesManger = new PreferencesManger(getApplicationContext());
        // The main UI is built when stored preferences say the user is connected, or when
        // LoginActivity has just passed isFromLogin. Otherwise the activity hands over to
        // LoginActivity and finishes.
        if (preferencesManger.getIsConnected() || (getIntent().getBooleanExtra("isFromLogin", false))) {
            toolbar = findViewById(R.id.toolbar);
            toolbar_title = toolbar.findViewById(R.id.title);
            toolbar_title.setText(R.string.dashboard);
            FrameLayout frmlayout = findViewById(R.id.frame);
            // Each colour is a string read from preferences and parsed with Color.parseColor. That
            // call throws IllegalArgumentException on text it cannot parse, so these values must
            // be valid colour strings.
            frmlayout.setBackgroundColor(Color.parseColor(preferencesManger.getMenu_content_background()));
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(preferencesManger.getAppbar_background()));
            toolbar_title.setTextColor(Color.parseColor(preferencesManger.getModule_content_foreground()));
            navigationView = findViewById(R.id.nav_view);
            listMenuItems = findViewById(R.id.lst_menu_items);

            // A null tint list leaves the drawer icons in their own colours instead of tinting
            // them.
            navigationView.setItemIconTintList(null);
            databaseHandler = DatabaseHandler.getInstance(this);
            drawer = findViewById(R.id.drawer_layout);
            View headerView = navigationView.getHeaderView(0);
            View header_background = headerView.findViewById(R.id.menu_header_background);
            header_background.setBackgroundColor(Color.parseColor(preferencesManger.getMenu_header_background()));
            TextView nameView = headerView.findViewById(R.id.name);
            nameView.setTextColor(Color.parseColor(preferencesManger.getMenu_header_foreground()));
            TextView mail = headerView.findViewById(R.id.email);
            mail.setTextColor(Color.parseColor(preferencesManger.getMenu_header_foreground()));
            btn_istrack = headerView.findViewById(R.id.btn_track);


            listMenuItems.setBackgroundColor(Color.parseColor(preferencesManger.getMenu_content_background()));
            // The adapter holds NavDrawerItem objects, so the tapped row's item carries the tag
            // that onMenuItemSelected acts on.
            listMenuItems.setOnItemClickListener((parent, view, position, id) -> {
                NavDrawerItem navDrawerItem = (NavDrawerItem) parent.getAdapter().getItem(position);
                onMenuItemSelected(navDrawerItem);
            });
            // Links the toolbar's hamburger icon to the drawer. syncState sets the icon to match
            // whether the drawer starts open or closed.
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            // When online, the sync chain loads the data and ends in updateView. When offline, the
            // drawer is built at once from what is already stored.
            if (AppConfig.isconnected(this)) {
                getComponents();
            } else {
                updateView();
            }
            fab = findViewById(R.id.fab);
            // The fab stays hidden until a module entry is picked in onMenuItemSelected.
            fab.setVisibility(View.GONE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Modules in task mode do not allow a new entry from the fab, so a dialog is
                    // shown instead. Any other module opens DetailModuleActivity with no
                    // header_id, which starts an empty entry for that module.
                    if (selectedModule > -1) {
                        Module module = databaseHandler.getModule(selectedModule);
                        if (module.getIs_task_mode() == 1) {
                            showDialog(getString(R.string.module_with_task), MainActivity.this);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), DetailModuleActivity.class);
                            DetailModuleActivity.init(MainActivity.this);
                            intent.putExtra("module_id", selectedModule);
                            intent.putExtra("title", title_selected_module);
                            intent.putExtra("is_task_mode", module.getIs_task_mode());
                            startActivity(intent);
                        }
                    }

                }
            });
            ImageView sync = headerView.findViewById(R.id.sync);
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConfig.isconnected(MainActivity.this)) {
                        // Marks this run as a sync, so updateView keeps the fragment that is
                        // already shown instead of adding a dashboard on top of it.
                        fromSync = true;
                        getComponents();
                    } else {
                        AppConfig.setSnackBar(drawer, getResources().getString(R.string.check_network));
                    }
                    drawer.closeDrawer(GravityCompat.START);
                }
            });
            TextView username = headerView.findViewById(R.id.name);
            CircleImageView app_icon = headerView.findViewById(R.id.app_icon);
            username.setText(preferencesManger.getNAME());
            TextView email = headerView.findViewById(R.id.email);
            email.setText(preferencesManger.getEmail());
            // The picture is loaded only when preferences hold a non-empty image string. The first
            // try reads Picasso's local cache only, because of the OFFLINE policy.
            if (preferencesManger.getImage().length() > 0) {
                Picasso.with(this).load(preferencesManger.getImage()).networkPolicy(NetworkPolicy.OFFLINE).fit().centerCrop()
                        .placeholder(R.mipmap.taskflow).into(app_icon, new Callback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onError() {
                        // When the cached image is missing, the picture is loaded again with
                        // network access allowed. The launcher icon is shown if this second try
                        // also fails.
                        Picasso.with(MainActivity.this)
                                .load(preferencesManger.getImage())
                                .error(R.mipmap.ic_launcher)
                                .fit()
                                .centerCrop()
                                .placeholder(R.mipmap.taskflow)
                                .into(app_icon, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        Log.v("Picasso", "Could not fetch image");
                                    }
                                });
                    }
                });
            }

        } else {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }

    }

    /**
     * Takes the current connectivity state. true shows the online drawable and false shows the
     * offline one. ivNetworkStatus is looked up before the login check, so it is set on both
     * onCreate paths.
     */
    public void updateInternetStatus(boolean networkStatus) {
        if (networkStatus) {
            ivNetworkStatus.setImageResource(R.drawable.online);
        } else {
            ivNetworkStatus.setImageResource(R.drawable.offline);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is cleared after unregistering, so a second pass through here does not
        // unregister it again.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void flashTrackButton() {
        // Animate the badge
        Animation anim = new AlphaAnimation(1, 0);
        // The alpha goes from 1 to 0 in 300 ms and then back, with no end. The button blinks with
        // one full cycle every 600 ms until the activity is gone.
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        btn_istrack.startAnimation(anim);

        btn_istrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to detail module
                HashMap<String, String> hashMap = trackSharedPref.getTrackInfo();
                String module_id = hashMap.get("module_id");
                // Stored track info without a module_id leaves the tap with no effect. When
                // module_id is present, post_id is parsed as an int as well and passed as
                // header_id, which reopens that tracked post.
                if (module_id != null) {
                    String header_id = hashMap.get("post_id");
                    Intent intent = new Intent(getApplicationContext(), DetailModuleActivity.class);
                    DetailModuleActivity.init(MainActivity.this);
                    intent.putExtra("module_id", Integer.parseInt(module_id));
                    // The title is looked up from the locally stored module with the same id.
                    intent.putExtra("title", databaseHandler.getModule(Integer.parseInt(module_id)).getTitle());
                    intent.putExtra("header_id", Integer.parseInt(header_id));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open drawer. Only when the drawer is already closed does it
        // ask whether to leave.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            confirmExitDialog();
        }
    }

    private void confirmExitDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Yes finishes this activity. No only dismisses the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to leave ?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }


    /**
     * Logout opens a confirmation dialog and the separator does nothing. The QR test opens the
     * scanner, but only for admins. Every other tag swaps the fragment in the frame. The method
     * returns true in every case.
     */
    public boolean onMenuItemSelected(NavDrawerItem navDrawerItem) {
        int tag = navDrawerItem.getTag();
        if (tag == LOGOUT_TAG)
            confirmLogoutDialog();
        else if (tag != SEPARATOR_TAG) {
            if (tag == QR_TEST_TAG && preferencesManger.getIsAdmin()) {
                // When the camera permission is already granted, the scanner opens straight away.
                // The extra fromdetailmodule is 0 because the scan starts from this screen rather
                // than from a module.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MainActivity.this, SimpleScannerActivity.class);
                    intent.putExtra("fromdetailmodule", 0);
                    startActivity(intent);
                } else {
                    // Nammu.init in onCreate must have run before this call. If the user refuses,
                    // nothing happens.
                    Nammu.askForPermission(MainActivity.this, Manifest.permission.CAMERA, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            Intent intent = new Intent(MainActivity.this, SimpleScannerActivity.class);
                            intent.putExtra("fromdetailmodule", 0);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionRefused() {
                        }
                    });
                }
            } else {
                // Only the entries that swap the fragment change the selection, so the fab and
                // the post list keep the module shown after Logout, the separator or the QR test.
                selectedModule = tag;
                Fragment fragment;
                // The dashboard tag shows DashBoardFragment with the fab hidden. Every other tag,
                // including tools, gets a ModuleFragment for that tag. Only plain module entries
                // show the fab and record their title for later.
                if (selectedModule == DASHBOARD_TAG) {
                    fragment = DashBoardFragment.newInstance();
                    toolbar_title.setText(R.string.dashboard);
                    fab.setVisibility(View.GONE);
                } else {
                    // For a demo user, the tools entry also gets a ModuleFragment, but with the
                    // tools title and no fab.
                    if (selectedModule == TOOLS_TAG && preferencesManger.getIsDemo()) {
                        toolbar_title.setText(R.string.tools);
                        fab.setVisibility(View.GONE);
                    } else if (selectedModule == DASHBOARD_TAG) {
                        toolbar_title.setText(R.string.dashboard);
                        fab.setVisibility(View.GONE);
                    } else {
                        fab.setVisibility(View.VISIBLE);
                        title_selected_module = navDrawerItem.getTitle();
                        toolbar_title.setText(title_selected_module);
                    }
                    fragment = ModuleFragment.newInstance(selectedModule);
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is added when the frame is still empty and replaced otherwise, so
                // the frame holds one fragment from this path.
                if (getSupportFragmentManager().findFragmentById(R.id.frame) == null) {
                    fragmentTransaction.add(R.id.frame, fragment);
                } else {
                    fragmentTransaction.replace(R.id.frame, fragment);
                }
                fragmentTransaction.commit();
                // The drawer closes only after a fragment swap. Logout and the QR test leave it as
                // it is.
                drawer.closeDrawer(GravityCompat.START);
            }

        }
        return true;
    }

    /**
     * First link of the sync chain. The screen is kept on, and a non-cancelable loading dialog is
     * shown for the whole run.
     */
    private void getComponents() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        dialog.setCancelable(false);
        // Sends the stored token as a Bearer Authorization header. The applications and tasks
        // requests below send it the same way.
        AndroidNetworking.post(getString(R.string.baseurl) + getString(R.string.components))
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject res) {
                        try {
                            String message = res.getString("message");
                            // Any message other than "success" leaves the stored components as
                            // they were, and the chain still moves on to applications.
                            if (message.equals("success")) {
                                JSONArray components_array = res.getJSONArray("components");
                                SQLiteDatabase db = databaseHandler.getReadableDatabase();
                                // The old rows are cleared and the new ones inserted in one
                                // transaction, so the table holds only the components in this
                                // response. Any exception inside is logged, and endTransaction
                                // without setTransactionSuccessful rolls back the whole step,
                                // keeping the old components.
                                db.beginTransaction();
                                try {
                                    databaseHandler.removeComponents();
                                    for (int i = 0; i < components_array.length(); i++) {
                                        JSONObject component_object = components_array.getJSONObject(i);
                                        // Each component needs an integer component_id and a
                                        // string type. A missing key throws inside the
                                        // transaction, which discards the whole list.
                                        Component component = new Component(component_object.getInt("component_id"),
                                                component_object.getString("type"));
                                        databaseHandler.addComponent(db, component);
                                    }
                                    db.setTransactionSuccessful();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    db.endTransaction();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The chain goes on to applications whether the components step worked or
                        // not, and that includes a failed request in onError.
                        getApplicationsAndModules();

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Only the keep-screen-on flag is cleared here. The loading dialog stays
                        // up for the applications request.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        networkError(anError, MainActivity.this, drawer);
                        getApplicationsAndModules();
                    }
                });

    }

    /**
     * Second link of the chain. It rebuilds the application and module tables from
     * cms_applications and then calls getTasks, or calls updateView directly when the reply is not
     * "success" or the request fails.
     */
    private void getApplicationsAndModules() {
        AndroidNetworking.post(getString(R.string.baseurl) + getString(R.string.applications))
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .addHeaders("Content-Type", "application/json")
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject res) {
                        try {
                            String message = res.getString("message");
                            if (message.equals("success")) {
                                // Every stored application is removed outside the per-application
                                // transactions below. A reply with an empty list therefore leaves
                                // no applications, and the drawer then shows no modules.
                                databaseHandler.removeAllApplication();
                                JSONArray applications = res.getJSONArray("cms_applications");
                                for (int i = 0; i < applications.length(); i++) {
                                    // Each application, with all its modules and their content, is
                                    // written in its own transaction. An exception inside one
                                    // application rolls back only that application, while those
                                    // already committed stay stored.
                                    SQLiteDatabase db = databaseHandler.getReadableDatabase();
                                    db.beginTransaction();
                                    try {
                                        JSONObject application = applications.getJSONObject(i);
                                        ApplicationTasker applicationTasker = new ApplicationTasker(application.getInt("application_id"),
                                                application.getString("title"),
                                                application.getString("description")
                                        );
                                        databaseHandler.addApplication(db, applicationTasker);
                                        JSONArray modules = application.getJSONArray("cms_modules");
                                        for (int j = 0; j < modules.length(); j++) {
                                            JSONObject module = modules.getJSONObject(j);
                                            // Every module field read here must be present. A
                                            // missing integer or string throws and discards the
                                            // whole application it belongs to.
                                            Module m = new Module(module.getInt("module_id"),
                                                    module.getInt("application_id"),
                                                    module.getString("title"),
                                                    module.getString("description"),
                                                    module.getString("icon_url"),
                                                    module.getInt("is_published"),
                                                    module.getInt("is_task_mode"));
                                            databaseHandler.addModule(db, m);

                                            JSONArray validations_code = module.getJSONArray("cms_validations_codes");
                                            for (int k = 0; k < validations_code.length(); k++) {
                                                JSONObject validation_code = validations_code.getJSONObject(k);
                                                // Validation codes, attachments and actions take
                                                // their module id from the parent module object m,
                                                // not from their own JSON.
                                                Validation validation = new Validation(validation_code.getInt("validation_code_id"),
                                                        m.getModule_id(),
                                                        validation_code.getString("code"));
                                                databaseHandler.addvalidationcode(db, validation);

                                            }

                                            JSONArray attachments = module.getJSONArray("cms_attachments");
                                            for (int l = 0; l < attachments.length(); l++) {
                                                JSONObject attachment = attachments.getJSONObject(l);
                                                // A created_at of the literal text "[]" is stored as
                                                // null. Any other value keeps only the text before
                                                // its first space.
                                                String created_at = (!attachment.getString("created_at").equals("[]"))
                                                        ? attachment.getString("created_at")
                                                        .split(" ")[0] : null;
                                                Attachment a = new Attachment(attachment.getInt("attachment_id"),
                                                        m.getModule_id(),
                                                        attachment.getString("url"),
                                                        (attachment.isNull("title")) ? String.valueOf(l) : attachment.getString("title"),
                                                        (attachment.isNull("description")) ? null : attachment.getString("description"),
                                                        attachment.getInt("file_type_id"),
                                                        created_at);
                                                databaseHandler.addattachment(db, a);
                                            }
                                            JSONArray fields = module.getJSONArray("cms_fields");
                                            for (int ii = 0; ii < fields.length(); ii++) {
                                                JSONObject field = fields.getJSONObject(ii);
                                                Field f = new Field(field.getInt("field_id"),
                                                        field.getInt("component_id"),
                                                        field.getInt("module_id"),
                                                        (field.isNull("parent_field_id")) ? -1 : field.getInt("parent_field_id"),
                                                        (field.isNull("label")) ? "" : field.getString("label"),
                                                        field.getInt("ranking"),
                                                        field.getInt("is_title"),
                                                        field.getString("datasource_id"),
                                                        field.getString("datarequest_id")
                                                );
                                                databaseHandler.addfield(db, f);
                                            }
                                            JSONArray datasources_options = module.getJSONArray("cms_datasources_options");
                                            for (int ij = 0; ij < datasources_options.length(); ij++) {
                                                JSONObject datasources_option = datasources_options.getJSONObject(ij);
                                                // Datasource options and extras take their module id
                                                // from their own JSON, unlike the child rows above.
                                                datasourceOption d = new datasourceOption(datasources_option.getInt("field_id"),
                                                        datasources_option.getInt("module_id"),
                                                        datasources_option.getInt("datasource_id"),
                                                        datasources_option.getInt("field_datasource_id"),
                                                        datasources_option.getInt("datasource_option_id"),
                                                        datasources_option.getString("content"),
                                                        datasources_option.getInt("external_id"));
                                                databaseHandler.adddatasourceOption(db, d);
                                            }
                                            JSONArray datasources_extras = module.getJSONArray("cms_datasources_extras");
                                            for (int k = 0; k < datasources_extras.length(); k++) {
                                                JSONObject datasources_extra = datasources_extras.getJSONObject(k);
                                                datasourceextra ds = new datasourceextra(datasources_extra.getInt("field_id"),
                                                        datasources_extra.getInt("datasource_option_id"),
                                                        datasources_extra.getInt("module_id"),
                                                        datasources_extra.getString("k"),
                                                        datasources_extra.getString("v"),
                                                        datasources_extra.getInt("datasource_option_extra_id")
                                                );
                                                databaseHandler.adddatasourceExtra(db, ds);
                                            }
                                            JSONArray actions = module.getJSONArray("cms_actions");
                                            for (int ik = 0; ik < actions.length(); ik++) {
                                                JSONObject action = actions.getJSONObject(ik);
                                                Action act = new Action(action.getInt("action_id"),
                                                        action.getInt("action_type_id"),
                                                        m.getModule_id(),
                                                        action.getString("label"),
                                                        action.getString("action_type"),
                                                        (action.isNull("title")) ? String.valueOf(ik) : action.getString("title"),
                                                        (action.isNull("description")) ? "" : action.getString("description"),
                                                        action.getString("icon_url")
                                                );
                                                databaseHandler.addaction(db, act);
                                            }
                                        }
                                        db.setTransactionSuccessful();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        db.endTransaction();
                                    }
                                }
                                // Tasks are requested only after a "success" reply, once every
                                // application has been processed. A different message ends the
                                // chain here, like a failed request: it is shown and the drawer is
                                // built from what is stored.
                                getTasks();
                            } else {
                                AppConfig.setSnackBar(drawer, message);
                                updateView();
                            }
                        } catch (JSONException e) {
                            // When the reply has no readable message, the stack trace is printed
                            // and the loading dialog is dismissed. updateView and getTasks are not
                            // called on this path.
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        // The keep-screen-on flag is cleared on every outcome of this reply.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    public void onError(ANError anError) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // On a network error the chain stops here. The error is reported and the
                        // drawer is built from the stored data.
                        dialog.dismiss();
                        networkError(anError, MainActivity.this, drawer);
                        updateView();

                    }
                });

    }

    /**
     * Last link of the chain. It shows its own loading dialog, separate from the dialog field, and
     * writes every task from the reply in a single transaction.
     */
    private void getTasks() {
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        dialog.setCancelable(false);
        AndroidNetworking.post(getString(R.string.baseurl) + getString(R.string.tasks))
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .setTag("auth")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject res) {
                        dialog.dismiss();
                        // All tasks in the reply share one transaction. If any task fails to
                        // parse, the rollback drops every task in this reply.
                        SQLiteDatabase sqLiteDatabase = databaseHandler.getReadableDatabase();
                        sqLiteDatabase.beginTransaction();
                        try {
                            if (res.getString("message").equals("success")) {
                                JSONArray tasks = res.getJSONArray("tasks");
                                for (int i = 0; i < tasks.length(); i++) {
                                    JSONObject obj = tasks.getJSONObject(i);
                                    // Each task carries its module as cms_module. That module is
                                    // written with addModule before the task, and its icon_url is
                                    // also stored on the task itself.
                                    JSONObject module_task = obj.getJSONObject("cms_module");
                                    Task task = new Task(obj.getInt("task_id"),
                                            obj.getInt("module_id"),
                                            obj.getInt("user_id"),
                                            obj.getString("title"),
                                            obj.getString("description"),
                                            obj.getString("due_date"),
                                            obj.getInt("is_done"),
                                            module_task.getString("icon_url"));
                                    Module m = new Module(module_task.getInt("module_id"),
                                            module_task.getInt("application_id"),
                                            module_task.getString("title"),
                                            module_task.getString("description"),
                                            module_task.getString("icon_url"),
                                            module_task.getInt("is_published"),
                                            module_task.getInt("is_task_mode")
                                    );
                                    databaseHandler.addModule(sqLiteDatabase, m);
                                    databaseHandler.addTask(sqLiteDatabase, task);
                                }
                            } else {
                                // The server's message is shown as is.
                                AppConfig.setSnackBar(drawer, res.getString("message"));
                            }
                            // This is also reached when the message is not "success", which then
                            // commits an empty transaction.
                            sqLiteDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            sqLiteDatabase.endTransaction();
                        }
                        // The drawer is rebuilt once the transaction has ended, whatever the reply.
                        updateView();
                    }

                    @Override
                    public void onError(ANError e) {
                        dialog.dismiss();
                        networkError(e, MainActivity.this, drawer);
                        updateView();

                    }
                });
    }

    /**
     * Rebuilds the drawer from the database, and also adds a dashboard fragment unless this call
     * comes right after a sync. Order in the drawer: dashboard, form test for admins, tools for
     * demo users, a separator, the modules grouped by application, then logout.
     */
    private void updateView() {
        if (!fromSync) {
            DashBoardFragment dashBoardFragment = DashBoardFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame, dashBoardFragment);
            fragmentTransaction.commit();
        }
        // Cleared on every call, so a later call made without a sync adds a dashboard again.
        fromSync = false;
        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
        List<ApplicationTasker> applicationTaskers = databaseHandler.getAllApplications();
        Drawable dashboard = getResources().getDrawable(R.mipmap.home);
        NavDrawerItem item = new NavDrawerItem(getString(R.string.dashboard), DASHBOARD_TAG,"");
        item.setIcon(dashboard);
        navDrawerItems.add(item);
        if (preferencesManger.getIsAdmin()) {
            NavDrawerItem test = new NavDrawerItem(getString(R.string.form_test), QR_TEST_TAG,"");
            test.setIcon(getResources().getDrawable(R.mipmap.qr_white));
            navDrawerItems.add(test);
        }
        if(preferencesManger.getIsDemo()){
            NavDrawerItem tools = new NavDrawerItem(getString(R.string.tools),TOOLS_TAG,"");
            tools.setIcon(getResources().getDrawable(R.mipmap.qr_white));
            navDrawerItems.add(tools);
        }
        // The separator reuses the tools string as its text. Its SEPARATOR_TAG makes taps on it do
        // nothing in onMenuItemSelected.
        navDrawerItems.add(new NavDrawerItem(getString(R.string.tools),SEPARATOR_TAG,""));
        for (ApplicationTasker a : applicationTaskers) {
            // Module entries follow the order of getAllApplications, and within each application
            // the order of getAllModuleByApplication. Each entry uses its module id as its tag.
            List<Module> modules = databaseHandler.getAllModuleByApplication(a.getApplication_id());
            for (Module m : modules) {
                navDrawerItems.add(new NavDrawerItem(m.getTitle(), m.getModule_id(), m.getIcon_url()));
            }
        }
        NavDrawerItem logout = new NavDrawerItem(getString(R.string.logout), LOGOUT_TAG,"");
        logout.setIcon(getResources().getDrawable(R.mipmap.power_white));
        navDrawerItems.add(logout);
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(this.getApplicationContext(), navDrawerItems, preferencesManger); // initializing adapter
        listMenuItems.setAdapter(adapter);

        // Closes the loading dialog opened by getComponents. The null check covers the offline
        // path from onCreate, where no dialog was ever shown.
        if (dialog != null)
            dialog.dismiss();


    }

    @Override
    public void onListFragmentInteraction(PostHeader postHeader) {
        Intent intent = new Intent(getApplicationContext(), DetailModuleActivity.class);
        DetailModuleActivity.init(MainActivity.this);
        intent.putExtra("module_id", selectedModule);
        intent.putExtra("title", title_selected_module);
        intent.putExtra("header_id", postHeader.id_post_header);
        Module module = databaseHandler.getModule(selectedModule);
        intent.putExtra("is_task_mode", module.getIs_task_mode());

        startActivity(intent);

    }

    private void confirmLogoutDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Yes hands over to BaseActivity.logout with this activity and a null second
                    // argument. No only dismisses the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                        BaseActivity.logout(MainActivity.this, null);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_logout_message)).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

}
