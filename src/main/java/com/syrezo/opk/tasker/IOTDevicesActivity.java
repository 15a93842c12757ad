/*
 * Shows a temperature and a humidity reading fetched from a remote IoT endpoint, and refreshes
 * them every five seconds while the screen exists. onCreate sets the background, toolbar and title
 * colours from stored preferences. It then starts a background thread running popTask. That thread
 * waits on a ConditionVariable with a five-second timeout, and each time the wait times out it
 * posts popIot to the UI thread. popIot shows a short snackbar and sends a POST whose JSON reply
 * fills the two text views. onDestroy opens the ConditionVariable, which ends the polling loop.
 */
package com.syrezo.opk.tasker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.snackbar.Snackbar;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import org.json.JSONObject;

public class IOTDevicesActivity extends BaseActivity {

    private PreferencesManger preferencesManger;
    private LinearLayout root;
    private TextView temperature;
    private TextView humidity;
    /**
     * -9999 marks "no reading yet"; popIot writes the views only when both values differ from it.
     */
    private int global_temperature = -9999;
    private int global_humidity = -9999;
    /**
     * Shared by two threads. The UI thread opens it in onDestroy, and the poll thread blocks on
     * it; while it stays closed, polling continues.
     */
    private ConditionVariable conditionVariable ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_devices);
        preferencesManger = new PreferencesManger(this);

        root = findViewById(R.id.root);
        root.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
                                         // customising tool bar color
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        TextView title = findViewById(R.id.title);
        title.setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));

        temperature = findViewById(R.id.temperature);
        humidity    = findViewById(R.id.humidity);

        Thread pollThread = new Thread(null, popTask,"popTask");
        conditionVariable = new ConditionVariable(false);
        // The thread is started only after conditionVariable is assigned on the line above,
        // because popTask's first block call reads that field.
        pollThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Opening the variable makes the pending block call return true, so the loop exits. A
        // popIot already posted to the UI thread can still run once.
        conditionVariable.open();
    }

    // Polls the IoT values every 5 seconds until the activity is destroyed
    private Runnable popTask =new Runnable() {
        @Override
        public void run() {
            // block(5000) returns false on timeout and true once opened, so the first refresh
            // comes five seconds after onCreate, not immediately.
            while(!conditionVariable.block(5000)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popIot();
                    }
                });
            }
        }
    };
    public void onBack(View v) {
        onBackPressed();
    }

    public void popIot(){
        setSnackBar(root, "Updating ...");
        AndroidNetworking.post("http://iot.example:5005/tasker/iotcore/api/pop")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("pop",response.toString());
                        try{
                            JSONObject payload = response.getJSONObject("payload");
                            // Each value arrives as a string, is parsed as a decimal, and is
                            // truncated toward zero by the cast. For example, "23.7" becomes 23
                            // and "-0.5" becomes 0. A missing key or unparseable text throws into
                            // the catch below and leaves the views unchanged. If only humidity
                            // fails, global_temperature has already been updated but is not shown.
                            global_temperature = (int)Double.parseDouble(payload.getString("temperature"));
                            global_humidity = (int)Double.parseDouble(payload.getString("humidity"));
                            if(global_temperature != -9999 && global_humidity != -9999 ){
                                temperature.setText(""+global_temperature);
                                humidity.setText(""+global_humidity);
                            }
                        }catch (Exception e){

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        networkError(anError, IOTDevicesActivity.this,root);
                    }
                });
    }

    /**
     * Static, so other screens can call it with any view. setDuration(1000) replaces the
     * LENGTH_SHORT passed to make. The text is looked up through the material library's
     * snackbar_text id and restyled after show().
     */
    public static void setSnackBar(View v,String message) {
        Snackbar snackBar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT);
        snackBar.setDuration(1000);
        snackBar.getView().setBackgroundColor(Color.parseColor("#2d3436"));
        snackBar.show();
        TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
