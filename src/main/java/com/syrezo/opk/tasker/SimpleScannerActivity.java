/*
 * Runs a ZXing camera scanner and acts on each decoded text depending on the "fromdetailmodule"
 * extra. For 0, getModule POSTs to the scanned text as a URL. On success it parses the returned
 * module and its fields, writes the module's datasource options and extras to SQLite in one
 * transaction, and opens DetailModuleActivity with the fields. For 1, the text is written into
 * DetailModuleActivity's static qc_text and this screen closes. The camera starts in onResume and
 * stops in onPause, and the result handler is re-registered each time preview resumes.
 */
package com.syrezo.opk.tasker;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.zxing.Result;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.Module;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.model.datasourceextra;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a code and either loads the module it points to or hands the text back to the detail screen.
 */
public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Created in onCreate and used by every lifecycle method, so onCreate must run before onResume
     * touches it.
     */
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_simple_scanner);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        contentFrame.addView(mScannerView);                // Add the scanner view to the content frame
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v("qr code", "Contents = " + rawResult.getText() + ", Format = " + rawResult.getBarcodeFormat().toString()); // Prints scan results and format
        // A missing extra defaults to 0, so the scanner loads a module unless the caller
        // explicitly passes 1. Any other value takes neither branch and only resumes the preview.
        int fromdetailmodule=getIntent().getIntExtra("fromdetailmodule",0);
        if(fromdetailmodule==0)
            getModule(rawResult.getText());
        else if(fromdetailmodule==1){
           // Writes into a static view of DetailModuleActivity, which must already be initialised
           // when this branch runs.
           DetailModuleActivity.qc_text.setText(rawResult.getText());
            finish();
        }
        // Scanning pauses after a result; resume it after a short delay
        Handler handler = new Handler();
        // After a result the scanner stops delivering further results, and resumeCameraPreview
        // re-arms it with this activity as handler after 500 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
            }
        }, 500);
    }

    /**
     * The scanned text is used directly as the POST URL. The response is handled asynchronously on
     * the listener, and this method returns before it arrives.
     */
    public void getModule(String url){
        PreferencesManger preferencesManger=new PreferencesManger(this);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        // The bearer token is attached only when the URL points at the configured server, judged
        // by isServerUrl.
        if (isServerUrl(url)) {
            request.addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN());
        }
        request
                .setTag("auth")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Field> fields=new ArrayList<>()
                                ;
                        DatabaseHandler databaseHandler=DatabaseHandler.getInstance(SimpleScannerActivity.this);
                        Log.e("getModule", response.toString());
                        try {
                            // Only the first cms_application and its first cms_module are read;
                            // getJSONObject(0) throws JSONException if either array is empty.
                            if (response.getString("message").equals("success")) {
                                JSONObject cms_application = response.getJSONArray("cms_application").getJSONObject(0);
                                JSONObject cms_module = cms_application.getJSONArray("cms_module").getJSONObject(0);
                                Module module=new Module(cms_module.getInt("module_id"),cms_module.getInt("application_id"),cms_module.getString("title"),
                                        cms_module.getString("description"),cms_module.getString("icon_url"),cms_module.getInt("is_published"),cms_module.getInt("is_task_mode"));
                                JSONArray fieldarray= cms_module.getJSONArray("cms_fields");
                                for (int i = 0; i < fieldarray.length(); i++) {
                                    JSONObject fieldJson = fieldarray.getJSONObject(i);
                                    // Null parent_field_id becomes -1 and null label becomes an
                                    // empty string, while other missing or null keys throw
                                    // JSONException and abort the whole response handling.
                                    Field field = new Field(fieldJson.getInt("field_id"), fieldJson.getInt("component_id"), fieldJson.getInt("module_id")
                                            , fieldJson.isNull("parent_field_id") ? -1 : fieldJson.getInt("parent_field_id")
                                            , fieldJson.isNull("label") ? "" : fieldJson.getString("label"), fieldJson.getInt("ranking"), fieldJson.getInt("is_title")
                                            , fieldJson.getString("datasource_id"), fieldJson.getString("datarequest_id"));
                                    fields.add(field);
                                }
                                // Fields are not stored here; only datasource options and extras
                                // go into the database, and the fields travel to the next screen
                                // through the Intent.
                                SQLiteDatabase sqLiteDatabase=databaseHandler.getReadableDatabase();
                                sqLiteDatabase.beginTransaction();
                                try {
                                    // These two lookups keep no result, but getJSONArray still
                                    // throws if either key is absent, which skips
                                    // setTransactionSuccessful so nothing from this response is
                                    // committed.
                                    cms_module.getJSONArray("cms_fields_options");
                                    cms_module.getJSONArray("cms_fields_options_extras");
                                    JSONArray datasourceOptions = cms_module.getJSONArray("cms_datasources_options");
                                    for (int i = 0; i < datasourceOptions.length(); i++) {
                                        JSONObject optionJson = datasourceOptions.getJSONObject(i);
                                        datasourceOption option = new datasourceOption(optionJson.getInt("field_id")
                                                , optionJson.getInt("module_id"), optionJson.getInt("datasource_id")
                                                , optionJson.getInt("field_datasource_id"), optionJson.getInt("datasource_option_id")
                                                , optionJson.getString("content"), optionJson.getInt("external_id"));
                                        databaseHandler.adddatasourceOption(sqLiteDatabase,option);
                                    }
                                    JSONArray datasourceExtras = cms_module.getJSONArray("cms_datasources_extras");
                                    for (int i = 0; i < datasourceExtras.length(); i++) {
                                        JSONObject extraJson = datasourceExtras.getJSONObject(i);
                                        datasourceextra extra = new datasourceextra(extraJson.getInt("field_id")
                                                , extraJson.getInt("datasource_option_id"), extraJson.getInt("module_id")
                                                , extraJson.getString("k"), extraJson.getString("v")
                                                , extraJson.getInt("datasource_option_extra_id"));
                                        databaseHandler.adddatasourceExtra(sqLiteDatabase,extra);
                                    }

                                    // Reached only if every option and extra parsed and was added.
                                    // Otherwise the finally block ends the transaction without
                                    // this mark and SQLite rolls back every insert from this
                                    // response.
                                    sqLiteDatabase.setTransactionSuccessful();
                                } finally {
                                    sqLiteDatabase.endTransaction();
                                }
                                Intent detail = new Intent(SimpleScannerActivity.this.getApplicationContext(), DetailModuleActivity.class);
                                // DetailModuleActivity.init is called with this activity before
                                // the detail screen starts, the same order TasksActivity uses.
                                DetailModuleActivity.init(SimpleScannerActivity.this);
                                detail.putExtra("title", module.getTitle());
                                detail.putExtra("admin", "admin");
                                // fields is created as an ArrayList, so the cast holds and the
                                // list goes into the Intent as a Serializable extra.
                                detail.putExtra("cms_fields", (ArrayList<Field>) fields);
                                startActivity(detail);
                                // Finishing removes the scanner from the back stack, so Back from
                                // the detail screen skips it.
                                finish();
                            }
                            else{
                                // Any message other than "success" is shown to the user as a toast
                                // and closes the scanner.
                                Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                                SimpleScannerActivity.this.finish();

                            }
                        } catch (JSONException e) {
                            // On a parse failure the exception is only printed; the activity stays
                            // open and the preview resumes through the delayed handler.
                            e.printStackTrace();
                        }


                    }
                    @Override
                    public void onError(ANError anError) {
                        errorDialog(anError);
                    }


                });

    }

    /**
     * A URL counts as the server only when scheme and host match case-insensitively and the ports
     * are equal. Uri.getPort returns -1 when no port is written, so a URL with an explicit default
     * port does not match a base URL without one.
     */
    private boolean isServerUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(getString(R.string.baseurl));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    private void errorDialog(ANError anError) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                }
            }
        };
        // The dialog text is the error body from the network library, and only the positive "Ok"
        // button finishes the activity.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(anError.getErrorBody()).setPositiveButton("Ok", dialogClickListener)
                .show();
    }


}
