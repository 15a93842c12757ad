/*
 * Shows a remote-control screen for one device passed in the intent, fetches its button components
 * from the server, lays them out as a grid and sends each button's command to the device over UDP
 * or HTTP. onCreate reads the device and calls getComponents, whose response fills
 * urcDeviceComponents and then calls buildInterface. Each button click finds its component by view
 * id and passes it to processCommand. The UDP path shares the socket field with the UdpClientAsync
 * task: processCommand opens the socket when needed, and onPause and onBack close it. connect_urc
 * and onActivityResult form a separate path that opens the Wi-Fi settings and, on return, shows
 * the gateway address.
 */
package com.syrezo.opk.tasker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.UrcDevice;
import com.syrezo.opk.tasker.model.UrcDeviceComponent;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class URCDeviceActivity extends BaseActivity {


    /**
     * Page container: its background colour comes from preferences, and it is also where snack bar
     * messages are shown.
     */
    private LinearLayout root;
    private PreferencesManger preferencesManger;
    private UrcDevice urcDevice;
    private RelativeLayout mRelativeLayout;
    /**
     * Shared by processCommand, which opens it, UdpClientAsync, which sends on it, and onPause and
     * onBack, which close it. Stays null until the first UDP command.
     */
    private DatagramSocket socket;

    /**
     * Filled by getComponents and read by buildInterface and the click lookups. Each successful
     * response appends to this list rather than replacing it.
     */
    private ArrayList<UrcDeviceComponent> urcDeviceComponents = new ArrayList<UrcDeviceComponent>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urc_device);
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
        // The device arrives as a Serializable extra under the key "UrcDevice", which
        // URCDevicesActivity puts in. getExtras and the cast assume that extra is present.
        urcDevice = (UrcDevice) getIntent().getExtras().getSerializable("UrcDevice");
        title.setText(urcDevice.getTitle());

        mRelativeLayout = findViewById(R.id.urc_buttons);

        // The grid is built only after the server returns the components, so the button area stays
        // empty until then.
        getComponents();


    }


    public void getComponents() {
        // The non-cancelable dialog blocks the screen until one of the two callbacks dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        progress.setCancelable(false);
        // POSTs the device id with the stored bearer token. The response is expected to nest the
        // component array under urc_devices.components.
        AndroidNetworking.post(getString(R.string.baseurl)+getString(R.string.urc_device_method))
                .addBodyParameter("urc_device_id",String.valueOf(urcDevice.getUrc_device_id()))
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .setTag("auth")
                .setPriority(Priority.MEDIUM)
                .build().
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progress.dismiss();
                        Log.e("getComponents", response.toString());
                        try {
                            // Any message other than success is shown to the user as it stands,
                            // and no grid is built.
                            if (response.getString("message").equals("success")) {
                                JSONArray urc_device_components = response.getJSONObject("urc_devices").getJSONArray("components");
                                for (int k = 0; k < urc_device_components.length(); k++) {
                                    JSONObject urc_device_component = urc_device_components.getJSONObject(k);
                                    // The type name is read from a nested object. label_off,
                                    // command_b_value, command_step and is_long_press are stored,
                                    // but this class reads only the label, command_a_value,
                                    // ranking and id.
                                    String type =urc_device_component.getJSONObject("type").getString("type");

                                    UrcDeviceComponent component =
                                            new UrcDeviceComponent(
                                                    urc_device_component.getInt("urc_device_component_id"),
                                                    type,
                                                    urc_device_component.getString("label"),
                                                    urc_device_component.getString("label_off"),
                                                    urc_device_component.getString("command_a_value"),
                                                    urc_device_component.getString("command_b_value"),
                                                    urc_device_component.getString("command_step"),
                                                    urc_device_component.getInt("is_long_press"),
                                                    urc_device_component.getInt("ranking")
                                            );
                                    urcDeviceComponents.add(component);
                                }
                                // Reached only after every component has parsed. A missing key
                                // throws into the catch below, which leaves the components added
                                // so far in the list but builds no grid.
                                buildInterface(urcDeviceComponents);


                            } else {
                                AppConfig.setSnackBar(root, response.getString("message"));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        progress.dismiss();
                        networkError(anError, URCDeviceActivity.this, root);

                    }
                });
    }

    /**
     * Turns rankings into a grid of three columns: the ones digit of a ranking is the row and the
     * tens digit (1, 2 or 3) is the column. For example, ranking 23 goes to row 3 in the middle
     * column, and ranking 10 goes to row 0 in the left column. Slots with no component get a blank
     * disabled button, so every row has three buttons.
     */
    public void buildInterface(final ArrayList<UrcDeviceComponent> urcDeviceComponents) {

        int max = 0;

        for (UrcDeviceComponent component : urcDeviceComponents) {
            int pos = component.getRanking();

            // Only the ones digit counts, so rows run from 0 to 9. With an empty list max stays 0,
            // and one row of three disabled buttons is drawn.
            int r = pos % 10;

            if (r > max) {
                max = r;
            }
        }

        //max is the highest row index of the urc device
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout buttonGrid = new LinearLayout(this);

        buttonGrid.setLayoutParams(layoutParams);


        buttonGrid.setOrientation(LinearLayout.VERTICAL);
        // The bound is inclusive, so a max of 2 gives rows 0, 1 and 2.
        for (int r = 0; r <= max; r++) {

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout rowLayout = new LinearLayout(this);

            rowLayout.setLayoutParams(rowParams);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            rowLayout.setPadding(0, 40, 0, 0);
            //1st col, 2nd col, 3rd col

            for (int c = 0; c < 3; c++) {

                // Rebuilds the ranking for this cell: column c maps to tens digit c + 1.
                // Components whose tens digit is not 1 to 3 never match and are not shown.
                int pos = 0;
                if (c == 0) {
                    pos = 10 + r;
                } else if (c == 1) {
                    pos = 20 + r;
                } else if (c == 2) {
                    pos = 30 + r;
                }


                // Each button is a fixed 300 by 300 pixels, not scaled for screen density.
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(300, 300);
                final Button button = new Button(this);
                button.setLayoutParams(btnParams);

                // The first match wins, so if two components share a ranking only the first is
                // shown.
                final UrcDeviceComponent urcDeviceComponent = getUrcDeviceComponentByRanking(urcDeviceComponents, pos);

                if (urcDeviceComponent != null) {
                    // The component id becomes the view id, so the click listener can find the
                    // component again through getUrcDeviceComponentById.
                    button.setId(urcDeviceComponent.getUrc_device_component_id());
                    button.setText(urcDeviceComponent.getLabel());
                    button.setTextColor(Color.parseColor("#FFFFFF"));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final UrcDeviceComponent urcDeviceComponent = getUrcDeviceComponentById(urcDeviceComponents, v.getId());
                            processCommand(urcDeviceComponent);
                        }
                    });

                    // This listener only swaps the pressed image and vibrates; the command itself
                    // is sent by the click listener.
                    button.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                button.setBackgroundResource(R.mipmap.push_button_down);
                                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                // Vibrate for 100 milliseconds
                                vibrator.vibrate(100);

                            }

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                button.setBackgroundResource(R.mipmap.push_button);
                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                button.setBackgroundResource(R.mipmap.push_button);
                            }


                            // Returning false leaves the event unconsumed, so the button's own
                            // handling still runs and onClick fires on release.
                            return false;
                        }
                    });

                } else {
                    button.setText("");
                    // A disabled placeholder keeps the three-column spacing for an empty slot.
                    button.setEnabled(false);

                }


                // Set on both real and placeholder buttons, so empty slots look like unpressed
                // buttons.
                button.setBackgroundResource(R.mipmap.push_button);
                rowLayout.addView(button);
            }

            buttonGrid.addView(rowLayout);


        }


        // Each call adds another grid to mRelativeLayout without removing earlier ones.
        mRelativeLayout.addView(buttonGrid);
    }


    /**
     * Linear scan that returns the first component with this exact ranking, or null if there is
     * none.
     */
    public UrcDeviceComponent getUrcDeviceComponentByRanking(ArrayList<UrcDeviceComponent> array, int pos) {

        for (UrcDeviceComponent component : array) {

            if (component.getRanking() == pos) {

                return component;
            }
        }
        return null;
    }


    /**
     * Linear scan by component id that returns the first match, or null if there is none.
     */
    public UrcDeviceComponent getUrcDeviceComponentById(ArrayList<UrcDeviceComponent> array, int id) {

        for (UrcDeviceComponent component : array) {

            if (component.getUrc_device_component_id() == id) {

                return component;
            }
        }
        return null;
    }

    /**
     * Both protocols open the system Wi-Fi settings with request code 0, which onActivityResult
     * checks for.
     */
    public void connect_urc(View view) {

        if (urcDevice.getServer_protocol().equals("http")) {
            startActivityForResult(new Intent(
                    android.provider.Settings.ACTION_WIFI_SETTINGS), 0);

        } else if (urcDevice.getServer_protocol().equals("udp")) {
            startActivityForResult(new Intent(
                    android.provider.Settings.ACTION_WIFI_SETTINGS), 0);


        }

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

            // getDhcpInfo gives the gateway as an int in little-endian byte order, which
            // Formatter.formatIpAddress turns into dotted form. The result code is ignored, so
            // this runs however the settings screen was left.
            String ipAddress = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);

            Toast.makeText(this, "wifi server :" + ipAddress, Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Dispatches on the device's server_protocol and sends only command_a_value. Any protocol
     * other than udp or http sends nothing.
     */
    public void processCommand(UrcDeviceComponent urcDeviceComponent) {

        switch (urcDevice.getServer_protocol()) {
            case "udp":
                try {
                    // UdpClientAsync sends through this field, so it must be assigned before
                    // execute. A new socket is made when none is open, as onPause and onBack close
                    // it.
                    if (socket == null || socket.isClosed())
                        socket = new DatagramSocket();
                    // The arguments are strings in the order address, port, command, which is the
                    // order doInBackground reads them.
                    new UdpClientAsync().execute(urcDevice.getServer_address(), urcDevice.getServer_port(), urcDeviceComponent.getCommand_a_value());


                } catch (IOException e) {
                    AppConfig.setSnackBar(root, "Cannot create udp connection");
                }


                break;
            case "http":
                // The URL is http, then the host, a colon and the port, with command_a_value
                // appended directly. The command must therefore carry its own leading slash and
                // path, such as /toggle.
                AndroidNetworking.get("http://" + urcDevice.getServer_address() + ":" + urcDevice.getServer_port() + urcDeviceComponent.getCommand_a_value())
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .getAsOkHttpResponse(new OkHttpResponseListener() {
                            @Override
                            public void onResponse(Response response) {

                                Log.d("", response.message());
                                // Closing the response releases the underlying connection; the
                                // body is never read.
                                response.close();
                            }

                            @Override
                            public void onError(ANError error) {
                                AppConfig.setSnackBar(root, "Command not sent. please check the server");
                                networkError(error, URCDeviceActivity.this, root);
                            }
                        });
                break;
            default:

                break;
        }
    }


    /**
     * Sends a command to the device server as a UDP packet.
     * Params: server address, server port, command.
     */
    private class UdpClientAsync extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... params) {
            // Parameter order is address, port, command, matching execute in processCommand.
            // port must be a decimal string.
            String address = params[0];
            String port = params[1];
            String msg = params[2];


            try {
                InetAddress serverAddr = InetAddress.getByName(address);
                // getBytes uses the platform default charset, and the whole command goes out in a
                // single datagram.
                byte[] buf = (msg).getBytes();
                // Integer.valueOf throws NumberFormatException for a non-numeric port, and the
                // IOException catch below does not cover that. It does cover unknown-host errors
                // from getByName.
                DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr, Integer.valueOf(port));
                // Uses the activity's socket field, so a send after onPause has closed it fails
                // with an IOException and lands in the catch.
                socket.send(packet);
            } catch (IOException e) {
                AppConfig.setSnackBar(root, "Command not sent. please check the server");

                Log.d("exception", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Closes the socket before leaving, so no UDP socket stays open after this screen is gone.
     */
    public void onBack(View view) {
        if (socket != null) {
            socket.close();
        }
        onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Because the socket is closed here, the next processCommand opens a fresh one after the
        // activity resumes.
        if (socket != null) {
            socket.close();
        }
    }
}
