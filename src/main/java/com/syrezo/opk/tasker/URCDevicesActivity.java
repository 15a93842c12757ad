/*
 * Lists the remote-control devices stored in the local database and refreshes that database from
 * the server when a connection is available. When online, onCreate calls getUrcDevices, which
 * writes the downloaded devices inside one database transaction and then calls updateView. When
 * offline, onCreate calls updateView directly. onStart also calls updateView, so the stored list
 * shows on every start. Tapping a device in the adapter calls onUrcDeviceInteraction, which opens
 * URCDeviceActivity with that device.
 */
package com.syrezo.opk.tasker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syrezo.opk.tasker.adapter.UrcDeviceRecyclerViewAdapter;
import com.syrezo.opk.tasker.interfaces.OnUrcDeviceInteractionListener;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.UrcDevice;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class URCDevicesActivity extends BaseActivity implements OnUrcDeviceInteractionListener {
    private RecyclerView recyclerView;

    private PreferencesManger preferencesManger;

    private LinearLayout root;

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from the database on each start, so the list is current after returning from
        // another screen and shows the stored rows while a download is still running.
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urc_devices);
        preferencesManger = new PreferencesManger(this);
        databaseHandler = DatabaseHandler.getInstance(this);
        root = findViewById(R.id.root);
        root.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        TextView title = findViewById(R.id.title);
        title.setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // When offline, the screen falls back to whatever the database already holds.
        if (AppConfig.isconnected(this)) {
            getUrcDevices();
        } else {
            updateView();
        }

    }


    /**
     * Replaces urcDevices with a fresh read from the database and binds a new adapter around it,
     * instead of updating the old adapter.
     */
    private void updateView() {

        urcDevices = (ArrayList<UrcDevice>) databaseHandler.getUrcDevices();
        UrcDeviceRecyclerViewAdapter urcDeviceRecyclerViewAdapter = new UrcDeviceRecyclerViewAdapter(this,urcDevices, this, this, databaseHandler, preferencesManger);
        recyclerView.setAdapter(urcDeviceRecyclerViewAdapter);

        Log.d("", "");

    }

    /**
     * Holds the list last read by updateView and is reassigned on every call.
     */
    ArrayList<UrcDevice> urcDevices = new ArrayList<UrcDevice>();



    public void getUrcDevices() {
        final ProgressDialog progress = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        progress.setCancelable(false);
        // POSTs with only the bearer token header and no body parameters.
        AndroidNetworking.post(getString(R.string.baseurl)+getString(R.string.urc_devices_method))
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .setTag("auth")
                .setPriority(Priority.MEDIUM)
                .build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        Log.e("getModule", response.toString());
                        SQLiteDatabase db = databaseHandler.getReadableDatabase();
                        // All inserts share one transaction, so the batch is written together.
                        // endTransaction in finally commits only if setTransactionSuccessful was
                        // reached, and otherwise rolls back.
                        db.beginTransaction();

                        try {
                            if (response.getString("message").equals("success")) {
                                JSONArray urc_devices = response.getJSONArray("urc_devices");
                                for (int j = 0; j < urc_devices.length(); j++) {
                                    JSONObject urc_device = urc_devices.getJSONObject(j);

                                    UrcDevice device =
                                            new UrcDevice(
                                                    urc_device.getInt("urc_device_id"),
                                                    urc_device.getString("title"),
                                                    urc_device.getString("description"),
                                                    urc_device.getString("server_address"),
                                                    urc_device.getString("server_port"),
                                                    urc_device.getString("server_protocol")
                                            );
                                    // addUrcDevice is given the open db, so it writes inside this
                                    // transaction.
                                    databaseHandler.addUrcDevice(db, device);

                                }

                                updateView();
                            } else {
                                AppConfig.setSnackBar(root, response.getString("message"));

                            }
                            // Reached after both a success and a non-success message, but skipped
                            // when parsing throws, so a partly parsed batch is rolled back.
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        progress.dismiss();

                        networkError(anError, URCDevicesActivity.this, root);

                    }
                });
    }




    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onUrcDeviceInteraction(UrcDevice urcDevice) {
        Intent intent = new Intent(getApplicationContext(), URCDeviceActivity.class);
        Bundle bundle = new Bundle();
        // URCDeviceActivity reads the device back under this same "UrcDevice" key, and
        // putSerializable requires UrcDevice to be Serializable.
        bundle.putSerializable("UrcDevice", urcDevice);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
