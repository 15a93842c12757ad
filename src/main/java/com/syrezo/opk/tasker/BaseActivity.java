/*
 * Gives the app's form screens shared plumbing: getting an image into a form field, location
 * permission and GPS prompts, date and time pickers, and static helpers for dialogs, logout,
 * network errors and two remote lookups. An image request first records its target view and field,
 * then asks for permissions through Nammu, then lets the user pick camera or gallery. The result
 * comes back in onActivityResult, is compressed, and onPhotosReturned stores it in a shared static
 * map and shows it. Nammu is set up in onCreate, so subclasses reach it through super.onCreate.
 */
package com.syrezo.opk.tasker;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syrezo.opk.tasker.component.ImageViewTsk;
import com.syrezo.opk.tasker.component.LocationTsk;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.ItemOfIds;
import com.syrezo.opk.tasker.model.ListItemDetails;
import com.syrezo.opk.tasker.model.OPKFile;
import com.syrezo.opk.tasker.model.RemoteRequestExtended;
import com.syrezo.opk.tasker.model.datasourceextra;
import com.syrezo.opk.tasker.trackUtils.LocationMonitoringService;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.ExtensionsKt;
import com.syrezo.opk.tasker.utils.ImageFilePath;
import com.syrezo.opk.tasker.utils.ImagePicker;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class BaseActivity extends AppCompatActivity {

    // Permission groups
    public static String[] PERMISSIONS_IMAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    public static String[] PERMISSIONS_AUDIO = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * getLocation reads index 0 as fine and index 1 as coarse location, and asks for the whole
     * array when either one is missing.
     */
    public static String[] PERMISSIONS_GPS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Each request code is distinct so onActivityResult can tell which activity returned; the two
     * DRAW codes are public, while the pick codes are used only by the chooser in this class.
     */
    private static final int PICK_IMAGE_CAMERA = 1234;
    private static final int PICK_IMAGE_GALLERY  = 12345;
    public static final int DRAW_SIGNATURE  = 12346;
    public static final int DRAW_PICTURE  = 12347;

    private int photoSource;
    private File photoFile;
    /**
     * These three fields are the target of the pending image request. selectImage, addSignature
     * and drawOnPicture set them, and the result handlers read them, so a second request started
     * before the first returns overwrites the first target.
     */
    private ImageViewTsk imageView;
    private int imageId;
    private boolean isListItem;
    public static final int REQUEST_CHECK_SETTINGS = 214;
    /**
     * This is the request code for the system location settings screen opened by
     * openGpsEnableSetting; when it returns, GPS is tested again and the screen is reopened while
     * GPS is still off.
     */
    public static final int REQUEST_ENABLE_GPS = 516;
    public static Map<String, LinearLayout> roots;
    public static Map<Integer, ArrayList<Integer>> multiSelectItems;
    static final String[] COMPONENTS = new String[] { "EditText", "ListBox", "DatePicker", "Container", "ListItem", "Location", "CheckBox", "Picture", "TimePicker", "SearchList", "RadioList", "Signature", "Video", "Audio", "Track", "EditNumber", "MultiSelect", "Divider", "Commit", "GroupItem", "NFCReader", "QRCodeScanner", "BarcodeScanner", "TodoList"};
    public static int titleFieldId;
    public static int test;
    public static Boolean commit;
    public static Boolean finish;
    /**
     * onPhotosReturned puts a field's photo into listItemdata under the Integer field id, or into
     * data under the same id as a decimal string.
     */
    public static Map<Integer, OPKFile> listItemdata;
    public static Map<String, OPKFile> data;
    public static Map<String, ArrayList<ListItemDetails>> listItemDetails;
    public static Map<Integer, String> keysVoiceRecord;
    public static Map<Integer, String> keys;
    public static ArrayList<ItemOfIds> ids;
    /**
     * Nothing assigns this here; DetailSearchActivity fills it from DatabaseHandler.getInstance
     * before use.
     */
    DatabaseHandler databaseHandler;
    private Dialog signatureDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nammu needs the activity registered before askForPermission runs from selectImage or
        // getLocation.
        Nammu.init(this);
    }

    /**
     * Records the target and opens SignatureActivity; the result comes back under DRAW_SIGNATURE,
     * where the returned path extra is shown in imageView.
     */
    void addSignature(ImageViewTsk imageView, int fieldId, boolean isListItem) {
        this.imageView = imageView;
        imageId = fieldId;
        this.isListItem = isListItem;
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("fieldId", fieldId);
        intent.putExtra("isListItem", isListItem);
        startActivityForResult(intent, DRAW_SIGNATURE);
    }

    /**
     * Works like addSignature but also passes the existing file's path as the path extra; the
     * result comes back under DRAW_PICTURE and is shown the same way.
     */
    void drawOnPicture(ImageViewTsk imageView, File file, int fieldId, boolean isListItem) {
        this.imageView = imageView;
        imageId = fieldId;
        this.isListItem = isListItem;
        Intent intent = new Intent(this, DrawInPictureActivity.class);
        intent.putExtra("fieldId", fieldId);
        intent.putExtra("isListItem", isListItem);
        intent.putExtra("path", file.getPath());
        startActivityForResult(intent, DRAW_PICTURE);
    }

    private void onPickImage() {
        // Let the user choose the image source
        final CharSequence[] items = {"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // Choosing an entry closes the chooser at once; item 0 is the camera and item 1 the
        // gallery, in the order of the items array.
        builder.setSingleChoiceItems(items, 0, (dialog, item) -> {
            dialog.dismiss();
            // getPhotoFile runs first, and the content URI is then built from
            // ImagePicker.imageFile through the FileProvider whose authority is the package name
            // plus .provider. The camera writes into that URI, and the PICK_IMAGE_CAMERA result
            // compresses the same static imageFile.
            ImagePicker.getPhotoFile(this);
            ImagePicker.photoURI = FileProvider.getUriForFile(this,
                    AppConfig.getContext().getApplicationContext()
                            .getPackageName() + ".provider", ImagePicker.imageFile);
            switch (item) {
                case 0:
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, ImagePicker.photoURI);
                    takePicture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(takePicture, PICK_IMAGE_CAMERA);
                    break;
                case 1:
                    // The gallery result is read from the data URI of the returned intent, not
                    // from photoURI.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.putExtra(MediaStore.EXTRA_OUTPUT, ImagePicker.photoURI);
                    startActivityForResult(pickPhoto, PICK_IMAGE_GALLERY);
                    break;
                default: break;
            }
        });
        builder.show();
    }

    /**
     * Stores the target before any permission prompt, because the grant callback and the later
     * activity result see only these fields.
     */
    void selectImage(ImageViewTsk imageView, int fieldId, boolean isListItem) {
        this.imageView = imageView;
        imageId = fieldId;
        this.isListItem = isListItem;
        // Check storage and camera permissions
        int permissionRead = ContextCompat.checkSelfPermission(this, PERMISSIONS_IMAGE[0]);
        // Entries 0, 1 and 2 of PERMISSIONS_IMAGE are read, write and camera; all three must
        // already be granted to go straight to the chooser.
        int permissionWrite = ContextCompat.checkSelfPermission(this, PERMISSIONS_IMAGE[1]);
        int permissionCamera = ContextCompat.checkSelfPermission(this, PERMISSIONS_IMAGE[2]);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
            onPickImage();
        } else {
            // If the user refuses, nothing happens and no chooser appears; the target fields stay
            // set until the next request.
            Nammu.askForPermission(this, PERMISSIONS_IMAGE, new PermissionCallback() {
                @Override public void permissionGranted() { onPickImage(); }
                @Override public void permissionRefused() { }
            });
        }
    }

    /**
     * The result returns as REQUEST_ENABLE_GPS, which calls this again while GPS stays off, so the
     * user keeps coming back here until it is switched on.
     */
    public void openGpsEnableSetting() {
        Intent intent = new  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, REQUEST_ENABLE_GPS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and the location settings' answer whatever it is.
        // Any other result leaves the image target and maps unchanged and never reaches the super
        // call.
        if (resultCode == RESULT_OK || requestCode == REQUEST_CHECK_SETTINGS)
            switch (requestCode) {
                // For the settings check, OK starts location updates, a cancel sends the user to
                // the system settings screen, and any other code is ignored.
                case REQUEST_CHECK_SETTINGS:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            LocationMonitoringService.requestLocationUpdate();
                            break;
                        case Activity.RESULT_CANCELED:
                            //gps not enabled
                            openGpsEnableSetting();
                            break;
                        default:
                            break;
                    }
                    break;
                case REQUEST_ENABLE_GPS:
                    // Asks the location service whether the GPS provider is on, instead of relying
                    // on the settings screen's result code.
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    if (!isGPSEnabled) {
                        openGpsEnableSetting();
                    } else {
                        // All required changes were successfully made
                        LocationMonitoringService.requestLocationUpdate();
                    }
                    break;
                case PICK_IMAGE_CAMERA:
                    // Compress image and save it
                    File compressedFile = ExtensionsKt.compress(ImagePicker.imageFile, this);
                    onPhotosReturned(compressedFile);
                    break;
                case PICK_IMAGE_GALLERY:
                    // Compress image and save it
                    File file =new File(ImageFilePath.getPath(this, data.getData()));
                    File compressedFileGallery = ExtensionsKt.compress(file, this);
                    onPhotosReturned(compressedFileGallery);
                    break;
                case DRAW_SIGNATURE:
                case DRAW_PICTURE:
                    // Only the preview changes here, taken from the path extra of the returned
                    // intent; unlike photo results, nothing is written to data or listItemdata.
                    File drawImage = new File(data.getStringExtra("path"));
                    ((ImageView) imageView.findViewById(R.id.image)).setImageURI(Uri.fromFile(drawImage));
                    imageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Request codes not listed above go to the superclass, but only when they pass
                    // the result guard.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
    }

    /**
     * Stores the compressed file under the current target and shows it. For example, imageId 42
     * goes into listItemdata under 42 for a list item, or into data under "42" otherwise. The
     * target map must already be assigned; a put on a null map throws, the catch shows the retry
     * toast, and no preview appears.
     */
    private void onPhotosReturned(File capturedImageFile) {
        try {
            // Save path
            if (isListItem)
                listItemdata.put(imageId, new OPKFile(OPKFile.Type.IMAGE, capturedImageFile));
            else
                data.put(String.valueOf(imageId), new OPKFile(OPKFile.Type.IMAGE, capturedImageFile));
            imageView.setVisibility(View.VISIBLE);
            ((ImageView)imageView.findViewById(R.id.image)).setImageURI(Uri.fromFile(capturedImageFile));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image capture failed, please try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to Nammu is what runs the PermissionCallback given to askForPermission;
        // without it, a grant would never reach onPickImage or doLocation.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegate the permission handling to Nammu
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This is static so any Activity can use it; a refusal is silent and doLocation is never
     * called.
     */
    public static void getLocation(LocationTsk locationTsk, Activity activity) {
        int permissionFine = ContextCompat.checkSelfPermission(activity, PERMISSIONS_GPS[0]);
        int permissionCoarse = ContextCompat.checkSelfPermission(activity, PERMISSIONS_GPS[1]);
        if (permissionFine == PackageManager.PERMISSION_GRANTED && permissionCoarse == PackageManager.PERMISSION_GRANTED) {
            locationTsk.doLocation();
        } else {
            Nammu.askForPermission(activity, PERMISSIONS_GPS, new PermissionCallback() {
                @Override public void permissionGranted() {
                    locationTsk.doLocation();
                }
                @Override public void permissionRefused() { }
            });
        }
    }

    // ***************************************Date picker*****************************************************
    void datePicker(EditText dateField) {
        // Binds a date dialog to the field instead of showing one, so call it once per field. The
        // one calendar is shared by the prefill, the dialog and the listener, so each new dialog
        // opens on the last date chosen.
        final Calendar myCalendar = Calendar.getInstance();

        // Prefill date
        String prefillDate = dateField.getText().toString();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.FRANCE);
        // The prefill is read only at binding time; for example "05/03/24" parses to 5 March 2024.
        // Empty or unparsable text throws, the trace is printed, and the calendar stays on the
        // current date.
        try { myCalendar.setTime(sdf.parse(prefillDate)); } catch (Exception e) { e.printStackTrace(); }
        final DatePickerDialog.OnDateSetListener dateSetListener =  new DatePickerDialog.OnDateSetListener() {
            // monthOfYear is zero-based like Calendar.MONTH, so choosing day 5, month 2 and year
            // 2024 writes "05/03/24".
            @Override public void onDateSet(DatePicker v, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateField.setText(sdf.format(myCalendar.getTime()));
            }
        };

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new DatePickerDialog(BaseActivity.this, dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Follows the same binding pattern as datePicker, with an HH:mm pattern and a 24-hour dialog.
     */
    void timePicker(EditText timeField) {
        final Calendar myCalendar = Calendar.getInstance();

        // Prefill time
        String prefillTime = timeField.getText().toString();
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
        try {
            // Parsing "14:30" gives 14:30 on 1 January 1970; only the hour and minute are read
            // back, so the date part has no effect. Bad text leaves the current time.
            myCalendar.setTime(sdf.parse(prefillTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final TimePickerDialog.OnTimeSetListener timeSetListener =  new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                myCalendar.set(Calendar.HOUR_OF_DAY, hours);
                myCalendar.set(Calendar.MINUTE, minutes);
                timeField.setText(sdf.format(myCalendar.getTime()));
            }
        };

        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimePickerDialog(BaseActivity.this, timeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show();
            }
        });
    }
    // ***************************************End date picker*************************************************

    // ***************************************Methods*********************************************************
    public static void showDialog(String dialogText, Activity activity){
        // The listener does nothing; the dialog still closes, because AlertDialog buttons dismiss
        // it after the click.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(dialogText)
                .setPositiveButton("Ok", dialogClickListener).show();
    }

    /**
     * When online, the outcome of the server logout decides whether and how the local logout
     * happens; when offline, the local logout runs at once with a fixed message in place of error.
     */
    public static void logout(Activity context, String error) {
        if (AppConfig.isconnected(context)) {
            //logout API call
            logoutApi(context, error);
        } else {
            doLogout(context, "User is disconnected");
        }
    }

    /**
     * Marks the user as disconnected, opens LoginActivity with the error extra only when error is
     * not null, and finishes the calling activity; CLEAR_TOP closes any activities above an
     * existing LoginActivity in the task.
     */
    public static void doLogout(Activity context, String error) {
        PreferencesManger preferencesManger = new PreferencesManger(context);
        preferencesManger.setIsConnected(false);
        Intent intent = new Intent(context, LoginActivity.class);
        if (error != null) {
            intent.putExtra("error", error);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Sends the stored token as a bearer header. Only a message equal to "success" logs out
     * locally with the caller's error; any other message, or a response without one, leaves the
     * session unchanged.
     */
    private static void logoutApi(Activity context, String error) {
        PreferencesManger preferencesManger = new PreferencesManger(context);
        AndroidNetworking.post(context.getString(R.string.baseurl) + "logout")
                .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                .addHeaders("Content-Type", "application/json")
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("message").equals("success")) {
                        doLogout(context, error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(ANError anError) {
                // A failed call still logs out locally. The message used is the server's, or the
                // parse error's text when the body is not JSON with a message, and it replaces the
                // caller's error.
                try {
                    JSONObject errorObj = new JSONObject(anError.getErrorBody());
                    doLogout(context, errorObj.getString("message"));
                } catch (JSONException e) {
                    doLogout(context, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Shows the server's message in a snackbar when the error body has one, then logs the user out
     * with the user_disable text, but only for error codes 502 and 402.
     */
    public static void networkError(ANError anError, Activity context, View rootView) {
        Log.e("","");
        try {
            AppConfig.setSnackBar(rootView, new JSONObject(anError.getErrorBody()).getString("message"));
        } catch (JSONException | NullPointerException e) { // no body when the server could not be reached
            e.printStackTrace();
        }
        if (anError.getErrorCode() == 502 || anError.getErrorCode() == 402) {
            logout(context, context.getString(R.string.user_disable));
        }
    }

    /**
     * Posts the field id and value with the bearer token behind a progress dialog the user cannot
     * cancel, which both callbacks dismiss; when offline, it only shows the check_network snackbar
     * and sends no request.
     */
    public static void RemoteRequestApi(Activity context, int id, String title, View rootView) {
        if (AppConfig.isconnected(context)) {
            PreferencesManger preferencesManger = new PreferencesManger(context);
            final ProgressDialog loading = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
            loading.setCancelable(false);
            AndroidNetworking.post(context.getString(R.string.baseurl) + context.getString(R.string.remote_request))
                    .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                    .addHeaders("Content-Type", "application/json")
                    .addBodyParameter("field_id", String.valueOf(id))
                    .addBodyParameter("value", title)
                    .setPriority(Priority.MEDIUM)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    loading.dismiss();
                    try {
                        // With no payload, or on a JSON error, the dialog closes and no screen
                        // opens.
                        if (response.has("payload")) {
                            // Parse the payload into key/value pairs and show them in DetailSearchActivity
                            ArrayList<datasourceextra> list = new ArrayList<>();
                            // The payload is read as a JSON object: {"a":"1","b":"2"} becomes (a,1)
                            // and (b,2), in the server's order.
                            JSONObject payload = new JSONObject(response.getString("payload"));
                            for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                list.add(new datasourceextra(key, payload.getString(key)));
                            }
                            Intent intent = new Intent(context, DetailSearchActivity.class);
                            intent.putExtra("title", title);
                            // The list goes as a Serializable extra; DetailSearchActivity reads it
                            // under this same key and hides its check button when it is present.
                            intent.putExtra("fieldOptionExtras", list);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(ANError anError) {
                    loading.dismiss();
                    networkError(anError, context, rootView);
                }
            });
        } else {
            AppConfig.setSnackBar(rootView, context.getResources().getString(R.string.check_network));
        }
    }

    /**
     * Uses the same request pattern as RemoteRequestApi against remote_request_extended, but here
     * payload must be a JSON array of objects.
     */
    public static void RemoteRequestExtendedApi(Activity context, int id, String title, View rootView) {
        if (AppConfig.isconnected(context)) {
            PreferencesManger preferencesManger = new PreferencesManger(context);
            final ProgressDialog loading = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
            loading.setCancelable(false);
            AndroidNetworking.post(context.getString(R.string.baseurl) + context.getString(R.string.remote_request_extended))
                    .addHeaders("Authorization", "Bearer " + preferencesManger.getTOKEN())
                    .addHeaders("Content-Type", "application/json")
                    .addBodyParameter("field_id", String.valueOf(id))
                    .addBodyParameter("value", title)
                    .setPriority(Priority.MEDIUM)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    loading.dismiss();
                    try {
                        if (response.has("payload")) {
                            // Collect the extended entries and show them in RemoteRequestActivity
                            ArrayList<RemoteRequestExtended> list = new ArrayList<>();
                            JSONArray entries = response.getJSONArray("payload");
                            // Each entry needs dse_identifier, identifier_type and content; a
                            // single missing key throws, which drops the whole list and opens no
                            // screen.
                            for (int i = 0; i < entries.length(); i++) {
                                JSONObject obj = entries.getJSONObject(i);
                                list.add(new RemoteRequestExtended(obj.getString("dse_identifier"), obj.getString("identifier_type"), obj.getString("content")));
                            }
                            Log.d("", "");
                            Intent intent = new Intent(context, RemoteRequestActivity.class);
                            Bundle bundle = new Bundle();
                            // The list goes into a Bundle under "rres", with the title added as a
                            // separate extra.
                            bundle.putSerializable("rres", list);
                            intent.putExtras(bundle);
                            intent.putExtra("title", title);
                            context.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(ANError anError) {
                    loading.dismiss();
                    networkError(anError, context, rootView);
                }
            });
        } else {
            AppConfig.setSnackBar(rootView, context.getResources().getString(R.string.check_network));
        }
    }
    // ***************************************End*************************************************************
}
