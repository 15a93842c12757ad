/*
 * Builds a data-entry form at runtime from CMS field definitions. Each field whose parent is the
 * current parent field gets a view chosen by matching its component name against COMPONENTS, and
 * deeper fields are handed on to child screens opened from button components. Static state
 * inherited from BaseActivity (roots, ids, data, keys, keysVoiceRecord, listItemDetails,
 * multiSelectItems, finish, commit) is shared by every nested instance, and init resets it for a
 * fresh form. Saving goes onsave → getValueFromView → addToBase, which stores each post detail
 * locally and adds its JSON to jsonArray. After TSKValidator passes, push and pushWS send the
 * batch, and uploadToServer2 then uploads the captured files one at a time. In list-item mode the
 * check button instead validates the screen and stores the values in listItemDetails under an item
 * key through processCheck.
 */
package com.syrezo.opk.tasker;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syrezo.opk.tasker.adapter.ExtraAdapter;
import com.syrezo.opk.tasker.component.AudioTsk;
import com.syrezo.opk.tasker.component.ButtonTsk;
import com.syrezo.opk.tasker.component.DividerTsk;
import com.syrezo.opk.tasker.component.EditTextTsk;
import com.syrezo.opk.tasker.component.ImageViewTsk;
import com.syrezo.opk.tasker.component.ListItemActivity;
import com.syrezo.opk.tasker.component.ListMultiSelectActivity;
import com.syrezo.opk.tasker.component.ListSearchActivity;
import com.syrezo.opk.tasker.component.LocationTsk;
import com.syrezo.opk.tasker.component.RadioGroupTsk;
import com.syrezo.opk.tasker.component.SpinnerTsk;
import com.syrezo.opk.tasker.component.TrackTsk;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.ItemOfIds;
import com.syrezo.opk.tasker.model.LIstItemHeader;
import com.syrezo.opk.tasker.model.ListItemDetails;
import com.syrezo.opk.tasker.model.OPKFile;
import com.syrezo.opk.tasker.model.PostDetail;
import com.syrezo.opk.tasker.model.PostHeader;
import com.syrezo.opk.tasker.model.PushFile;
import com.syrezo.opk.tasker.model.TSKFieldVAlidator;
import com.syrezo.opk.tasker.model.Validation;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.model.datasourceextra;
import com.syrezo.opk.tasker.trackUtils.TrackSharedPref;
import com.syrezo.opk.tasker.utils.AppConfig;
import com.syrezo.opk.tasker.utils.GlobalVariable;
import com.syrezo.opk.tasker.utils.MultipartUtility;
import com.syrezo.opk.tasker.utils.NFCTools;
import com.syrezo.opk.tasker.utils.NdefRead;
import com.syrezo.opk.tasker.utils.NonScrollListView;
import com.syrezo.opk.tasker.utils.PreferencesManger;
import com.syrezo.opk.tasker.utils.TSKValidator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Detail module is a universal module which responsible for generating fields based on cms fields
 * and maps each field into its parent
 */
public class DetailModuleActivity extends BaseActivity {

    /**
     * Pattern for created-at strings of post headers, post details and list item rows: two-digit
     * day, month, four-digit year, then 24-hour time with seconds.
     */
    public static final String PATTERN = "dd/MM/yyyy HH:mm:ss";
    /**
     * Static so it outlives this instance; set to the read-only EditTextTsk of the QR or barcode
     * field whose button last launched SimpleScannerActivity with fromdetailmodule set to 1.
     * Nothing in this class reads it back.
     */
    public static EditTextTsk qc_text;
    /**
     * Static target of the next NFC read, set by the NFC button of a field just before
     * showNFCDialog; buildTagViews writes into it only when the view belongs to this activity
     * instance.
     */
    protected static EditTextTsk nfcText;
    /**
     * Text that onStart copies into the search-list field once isSearchList is set; this class
     * only clears it to an empty string when a search screen is opened.
     */
    public static String searchList;
    /**
     * Field id of the last COMPONENTS[19] field built; processCheck uses it as the field id of the
     * header row of every list item it stores.
     */
    public static int groupItemFieldId;
    /**
     * Static holder of list item headers keyed by list field id; both init and onCreate replace
     * it, and init also empties its header map.
     */
    private static GlobalVariable globalVariable;
    /**
     * Post detail JSON objects gathered by one save; onsave replaces it with an empty array each
     * time and pushWS sends it as posts_details.
     */
    JSONArray jsonArray = new JSONArray();
    private NfcAdapter nfcAdapter;

    /**
     * MIME type given to NFC foreground dispatch in onResume and compared against the intent type
     * in intentHandler_old.
     */
    private static final String MIMETYPE = "text/plain";
    /**
     * Waiting dialog shown while the user holds an NFC tag near the device; buildTagViews
     * dismisses it once a tag is decoded.
     */
    private Dialog nfcDialog;
    private LinearLayout root;
    private int module_id;
    /**
     * Field whose direct children this screen shows; it starts from the parentFieldId extra and is
     * replaced by any field whose own parent id is -1. It is also this screen's key in roots.
     */
    private int parentFieldId;
    /**
     * Only filled in list-item mode: the field ids of the views built, in the order they were
     * added to root, so that root's children can be matched to fields by position.
     */
    private ArrayList<Integer> listitemids;
    /**
     * Fields that are not direct children of parentFieldId; module, item and to-do buttons pass
     * the whole list to the screen they open so that screen can find its own children in it.
     */
    private ArrayList<Field> fields_container;
    /**
     * ListItemDetails rows for the item being checked; processCheck creates it with the header row
     * and getValueFromView appends one row per field in list-item mode.
     */
    private ArrayList<ListItemDetails> newValuelist;
    /**
     * ScrollView that holds the form; it is created only when the parent field's component id is
     * 6, and setError scrolls it to the failing field.
     */
    private ScrollView parentView;
    /**
     * True on a top-level screen, where a field with parent id -1 was found: the save button is
     * shown and back saves. False on child screens, where back validates and a set commit flag
     * closes the screen.
     */
    private boolean withsave;
    /**
     * Id of the post header being edited; 0 means none exists yet and onsave creates one. pushWS
     * swaps the local id for the server's id after a successful sync.
     */
    private int header_id = 0;
    /**
     * Set when a search-list field opens ListSearchActivity, so that the next onStart writes
     * searchList into that field and clears the flag.
     */
    private Boolean isSearchList = false;
    /**
     * Id of the field that opened a search screen; onStart looks it up in this parent's layout to
     * fill it.
     */
    private int searchListFieldId;
    private PreferencesManger preferencesManger;
    /**
     * When 1, push asks the user to send the post as Draft or Completed; any other value sends it
     * with status 1 directly.
     */
    private int is_task_mode;
    /**
     * Task the post belongs to; 0 means none, and pushWS then sends task_id as null.
     */
    private int task_id = 0;
    private TrackSharedPref trackSharedPref;
    /**
     * Index picked in the push dialog: -1 means nothing picked, 0 Draft and 1 Completed. pushWS
     * receives checked + 1, so Draft is sent as 1 and Completed as 2.
     */
    int checked;

    // reset the shared form state
    public static void init(Context context) {
        // Each collection starts empty so views, files and item rows from an earlier form are not
        // carried into a new one. roots maps a parent field id string to its LinearLayout, ids
        // holds one ItemOfIds per non-item field built, data holds captured files keyed by field
        // id or temp post detail id, and keys and keysVoiceRecord map field ids to temp ids joined
        // with "&&&".
        roots = new HashMap<>();
        keys = new HashMap<>();
        keysVoiceRecord = new HashMap<>();
        ids = new ArrayList<>();
        data = new HashMap<>();
        listItemDetails = new HashMap<>();
        multiSelectItems = new HashMap<>();
        globalVariable = new GlobalVariable(context);
        globalVariable.createListItemHeaders(new HashMap<>());
        commit = finish = false;
        titleFieldId = 0;
    }

    /**
     * Re-registers NFC foreground dispatch every time the screen comes to the front, because
     * onPause disables it; tags are only routed to this activity while it is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // toggle the soft keyboard if it is active
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A null manager or an inactive input method skips the toggle, so a keyboard is only
        // hidden when one is in use.
        if (null != imm) {
            if (imm.isActive()) {
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        }
        // Any exception from the dispatch setup is dropped so the screen still resumes without
        // NFC.
        try {
            NFCTools.foregroundDispatchSetup(this, nfcAdapter, MIMETYPE, new String[][]{});
        } catch (Exception e) {
        }
    }

    /**
     * Stops, resets and releases the static AudioTsk player when it is playing, so playback ends
     * once the screen is no longer visible; a player that is not playing is left untouched.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The whole stop sequence is wrapped in a catch that ignores failures, for example a
            // player in a state that refuses stop.
            if (AudioTsk.mMediaPlayer != null && AudioTsk.mMediaPlayer.isPlaying()) {
                AudioTsk.mMediaPlayer.stop();
                AudioTsk.mMediaPlayer.reset();
                AudioTsk.mMediaPlayer.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs each time the screen becomes visible again and reacts to flags left by screens above
     * it: a set finish closes it, a set commit closes child screens, and a pending search result
     * is copied into its field.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // BaseActivity.finish is set after a completed save or upload, so each
        // DetailModuleActivity that starts while it is true closes itself, unwinding the stack of
        // nested screens.
        if (null != finish && finish) {
            killActivity();
        }
        // commit is set by a Done button (COMPONENTS[18]); a child screen closes when it sees it,
        // while a top-level screen clears it and stays open.
        if (null != commit && commit) {
            if (!withsave) {
                killActivity();
            } else {
                commit = false;
            }
        }
        // List-item screens never show save; their values are kept with the check button instead.
        if (getIntent().hasExtra("isitemlist")) {
            findViewById(R.id.save).setVisibility(View.GONE);
        }
        // The field is found in the layout registered in roots for parentFieldId, where onCreate
        // placed this screen's views.
        if (isSearchList) {
            isSearchList = false;
            EditText editText = roots.get(String.valueOf(parentFieldId)).findViewById(searchListFieldId);
            editText.setText(searchList);
        }
        // When opened for a data source option, the option's extra rows are listed under a
        // separator using ExtraAdapter.
        if (getIntent().hasExtra("fieldOption")) {
            datasourceOption fieldOption = (datasourceOption) getIntent().getExtras().getSerializable("fieldOption");
            NonScrollListView listView = findViewById(R.id.container);
            ArrayList<datasourceextra> allExtraByOPTION = (ArrayList<datasourceextra>) databaseHandler.getAllExtraByOPTION(fieldOption.getField_datasourceoption_id());
            ExtraAdapter adapter = new ExtraAdapter(this, allExtraByOPTION);
            findViewById(R.id.separator).setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Reads the screen's context from intent extras, separates the parent field from the rest, and
     * builds one wrapped view per direct child of parentFieldId. It then lays the screen out
     * either as a top-level form with save or as a child screen with check, and finally registers
     * root in roots under parentFieldId so later screens, save and validation can find each field
     * view by its id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_module);
        // Nammu must be initialised before the camera permission requests made by the QR and
        // barcode buttons.
        Nammu.init(this);
        // May return null on devices without NFC; onPause and intentHandler_old check for that.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        preferencesManger = new PreferencesManger(getApplicationContext());
        globalVariable = new GlobalVariable(getApplicationContext());
        trackSharedPref = new TrackSharedPref(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The app bar colours come from preferences and go through Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse, so they must be colour strings
        // such as "#RRGGBB".
        ColorDrawable drawable = new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background()));
        toolbar.setBackgroundDrawable(drawable);
        ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.save)).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save with push: the form is stored and validated, then sent to the server by
                // push.
                DetailModuleActivity.this.onsave(true);
            }
        });
        // databaseHandler is the inherited field; it must be set before the field lookups below.
        databaseHandler = DatabaseHandler.getInstance(this);
        root = findViewById(R.id.root);
        ArrayList<Field> fields = new ArrayList<>();
        ArrayList<View> contents = new ArrayList<>();
        fields_container = new ArrayList<>();
        Field parent_field = null;
        // Without the extra module_id stays 0, and the field list below is then loaded for module
        // 0 unless cms_fields is given.
        if (getIntent().hasExtra("module_id")) {
            module_id = getIntent().getIntExtra("module_id", 0);
        }
        if (getIntent().hasExtra("is_task_mode")) {
            is_task_mode = getIntent().getIntExtra("is_task_mode", 0);
        }
        // Parent screens pass their left-over fields as cms_fields; the first screen of a module
        // loads all of the module's fields from the database.
        if (getIntent().hasExtra("cms_fields")) {
            fields = (ArrayList<Field>) getIntent().getSerializableExtra("cms_fields");
        } else {
            fields = (ArrayList<Field>) databaseHandler.getAllFieldByModule(module_id);
        }
        if (getIntent().hasExtra("header_id")) {
            header_id = getIntent().getIntExtra("header_id", 0);
        }
        if (getIntent().hasExtra("parentFieldId")) {
            parentFieldId = getIntent().getIntExtra("parentFieldId", 0);
        }
        // A task that already has a post header is opened in edit mode by taking that header's id,
        // which overrides any header_id extra.
        if (getIntent().hasExtra("task_id")) {
            task_id = getIntent().getIntExtra("task_id", 0);
            PostHeader postHeaderByTask = databaseHandler.getPostHeaderByTask(task_id);
            if (null != postHeaderByTask) {
                header_id = postHeaderByTask.id_post_header;
            }
        }

        // The field with parent id -1 is the module's top field: it becomes parentFieldId and
        // parent_field and is dropped from the list. With several such fields the last one wins;
        // with none, parent_field stays null and the screen runs as a child screen.
        ArrayList<Field> tempFields = new ArrayList<>();
        for (Field field : fields) {
            if (field.getParent_field_id() == -1) {
                parentFieldId = field.getField_id();
                parent_field = field;
            } else {
                tempFields.add(field);
            }
        }
        fields = tempFields;
        listitemids = new ArrayList<>();
        // used in case we fill list item fields
        String itemKey = "";
        // Rows already stored for the item being edited; it stays empty for a new item or when the
        // key is not in listItemDetails.
        ArrayList<ListItemDetails> listItemDetailsList = new ArrayList<>();
        if (getIntent().hasExtra("isitemlist")) {
            itemKey = getIntent().getExtras().getString("isitemlist");
            // An empty key marks a new item, so nothing is loaded.
            if (!itemKey.equals("") && listItemDetails.containsKey(itemKey)) {
                listItemDetailsList = listItemDetails.get(itemKey);
            }
        }
        // Margins in pixels for 20 dp and 10 dp, used for divider cards and field spacing.
        int px20 = (int) AppConfig.convertDPtoPX(this, 20);
        int px10 = (int) AppConfig.convertDPtoPX(this, 10);
        // A divider field is not shown by itself: it stores its text in lastDivider and sets
        // isdivider, and the next field with a view is wrapped in a card titled with that text.
        String lastDivider = "";
        DividerTsk divider = null;
        boolean isdivider = false;
        // Loop though fields for generating views
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            // Only direct children of parentFieldId get views; every other field goes to
            // fields_container so a button can pass it on to the child screen that shows it.
            if (field.getParent_field_id() == parentFieldId) {
                // Each field gets a vertical wrapper holding its label and its view; components
                // that call removeAllViews show without the label.
                LinearLayout v = new LinearLayout(this);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                v.setOrientation(LinearLayout.VERTICAL);

                TextView label = new TextView(this);
                label.setText(field.getLabel() + " :");
                // Under a divider the label gets 20 dp side margins to line up inside the card.
                if (isdivider) {
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    labelParams.setMargins(px20, 0, px20, 0);
                    label.setLayoutParams(labelParams);
                }
                label.setTextAppearance(this, R.style.blackLabelText);
                v.addView(label);
                String filePath = "";
                String itemValue = "";
                int fieldop = -1;
                // If several stored rows share the field id, the last one supplies the value,
                // option id and file path.
                for (ListItemDetails listItemDetails : listItemDetailsList) {
                    if (listItemDetails.getFieldId() == field.getField_id()) {
                        itemValue = listItemDetails.getValue();
                        fieldop = listItemDetails.getFieldOptionId();
                        filePath = listItemDetails.getFilePath();
                    }
                }
                // Value precedence: in item mode the item's stored value, even when empty;
                // otherwise the stored post detail value when a header exists; otherwise an empty
                // string.
                String initialValue = "";
                if (!itemKey.equals("")) {
                    // value from the list item
                    initialValue = itemValue;
                } else if (header_id > 0 && !getIntent().hasExtra("isitemlist")) {
                    initialValue = databaseHandler.getValueOfPostDetail(field.getField_id(), header_id);
                }
                // The component name of the field, compared below against COMPONENTS entries to
                // choose the view.
                String component = databaseHandler.getComponent(field.getComponent_id());
                Boolean dataRequest = false;
                // dataRequest is true only for a non-empty id other than "null" and "0"; for
                // example "12" gives true while "0" and "null" give false.
                if (field.getDatarequest_id() != null && field.getDatarequest_id().length() > 0 && !field.getDatarequest_id().equals("null") && !field.getDatarequest_id().equals("0")) {
                    dataRequest = true;
                }
                // titleFieldId is shared: this field's value later becomes the post header title, or the
                // list item header title in item mode.
                if (field.getIs_title() == 1) {
                    titleFieldId = field.getField_id();
                }
                // Stays null for components that build no view (COMPONENTS[12], COMPONENTS[19] and
                // any name that matches nothing), and such fields are skipped after the chain.
                View view = null;
                // build the view for the field's component, see BaseActivity.COMPONENTS

                if (component.equals(COMPONENTS[0])) {
                    // Plain text input; dataRequest is passed on to EditTextTsk together with
                    // root.
                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, dataRequest, field.getField_id(), root);
                    editTextTsk.setHint("Input your text ...");
                    view = editTextTsk;
                } else if (component.equals(COMPONENTS[1])) {
                    // Outside item mode the selected option comes from the stored post detail of
                    // this header, or 0 when there is none; in item mode fieldop keeps the value
                    // from the item rows, which is -1 when no row matched.
                    if (itemKey.equals("")) {
                        if (header_id > 0) {
                            PostDetail postByField = databaseHandler.getPostByField(field.getField_id(), header_id);
                            if (null != postByField) {
                                fieldop = postByField.getFieldOptionId();
                            } else {
                                fieldop = 0;
                            }
                        } else {
                            fieldop = 0;
                        }
                    }
                    SpinnerTsk spinnerTsk = new SpinnerTsk(this, fieldop, databaseHandler, field);
                    view = spinnerTsk;
                } else if (component.equals(COMPONENTS[2])) {
                    // Dates are typed only through the picker: the field is not focusable, and
                    // datePicker, inherited, attaches the picker to it.
                    EditTextTsk etDate = new EditTextTsk(this, initialValue, false, field.getField_id(), root);
                    etDate.setHint("Input your date ...");
                    etDate.setFocusable(false);
                    view = etDate;
                    datePicker(etDate);
                } else if (component.equals(COMPONENTS[3])) {
                    // button of type module clicked to open new activity and generate its children
                    // which its parent id is the selected field
                    v.removeAllViews();
                    // Module button: opens a nested DetailModuleActivity whose parentFieldId is
                    // this field, so the child screen shows this field's children from
                    // fields_container.
                    Drawable arrowIcon = getResources().getDrawable(R.mipmap.right_icon_button);
                    String textColor = preferencesManger.getModule_content_background();
                    String background = preferencesManger.getModule_content_foreground();
                    ButtonTsk buttonTsk = new ButtonTsk(this, field.getLabel(), textColor, background, null, arrowIcon);
                    buttonTsk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), DetailModuleActivity.class);
                            // fields_container is read when the button is clicked, after the build
                            // loop has finished, so the child receives every field that is not a
                            // direct child of this screen.
                            intent.putExtra("cms_fields", fields_container);
                            intent.putExtra("parentFieldId", field.getField_id());
                            intent.putExtra("title", field.getLabel());
                            intent.putExtra("module_id", module_id);
                            // header_id is passed only when a post exists, so the child screen
                            // loads stored values instead of starting empty.
                            if (header_id > 0) {
                                intent.putExtra("header_id", header_id);
                            }
                            startActivity(intent);
                        }
                    });
                    view = buttonTsk;
                } else if (component.equals(COMPONENTS[4])) {
                    // button of type item clicked to open new activity and generate its children
                    // which its parent id is the selected field
                    // But this one to handle list items  which could be 0 to n items
                    v.removeAllViews();
                    // List item button: opens ListItemActivity for this field, which receives the
                    // field itself in addition to the same extras as a module button.
                    Drawable itemDrawable = getResources().getDrawable(R.mipmap.right_icon_button);
                    ButtonTsk itemButton = new ButtonTsk(this, field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), null, itemDrawable);
                    itemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ListItemActivity.class);
                            intent.putExtra("cms_fields", fields_container);
                            intent.putExtra("parentFieldId", field.getField_id());
                            intent.putExtra("title", field.getLabel());
                            intent.putExtra("module_id", module_id);
                            intent.putExtra("field", field);
                            if (header_id > 0) {
                                intent.putExtra("header_id", header_id);
                            }
                            startActivity(intent);
                        }
                    });
                    view = itemButton;
                } else if (component.equals(COMPONENTS[5])) {
                    v.removeAllViews();
                    String buttonColor = preferencesManger.getModule_content_background();
                    String buttonTextColor = preferencesManger.getModule_content_foreground();
                    // Location button built with the stored value as its initial text and without
                    // the label row.
                    LocationTsk button = new LocationTsk(this, initialValue, field.getLabel(), buttonColor, buttonTextColor);
                    view = button;
                } else if (component.equals(COMPONENTS[6])) {
                    // add checkbox component to screen
                    v.removeAllViews();
                    // Checkbox labelled with the field label; the separate label row is removed.
                    CheckBox cb = new CheckBox(this);
                    cb.setTextAppearance(this, R.style.componentsText);
                    cb.setText(field.getLabel());
                    cb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if (!itemKey.equals("")) {
                        // In item mode any stored value other than "0" checks the box, and that
                        // includes an empty value when the item has no row for this field.
                        cb.setChecked(!itemValue.equals("0"));
                    } else {
                        if (header_id > 0) {
                            PostDetail postByField = databaseHandler.getPostByField(field.getField_id(), header_id);
                            // With a header but no stored row the value falls back to "0" and the
                            // box is unchecked; with no header the box keeps its default state.
                            String value = null == postByField ? "0" : postByField.getValue();
                            boolean ischecked = !value.equals("0");
                            cb.setChecked(ischecked);
                        }
                    }
                    view = cb;
                } else if (component.equals(COMPONENTS[7])) {
                    // Photo component is a button followed by an image view
                    // the button picks an image, tapping the image opens it for drawing
                    v.removeAllViews();

                    // Photo field: a camera button followed by an ImageViewTsk; the button picks
                    // an image and tapping the image opens it for drawing.
                    Drawable cameraIcon = getResources().getDrawable(R.mipmap.camera_white);
                    ButtonTsk photoButton = new ButtonTsk(this, field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), cameraIcon, null);
                    if (isdivider) {
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageLayoutParams.setMargins(px20, px20, px20, px20);
                        photoButton.setLayoutParams(imageLayoutParams);
                    }
                    v.addView(photoButton);
                    // Stored file paths are seeded so preview and save find the file before a new
                    // one is picked: in item mode into listItemdata keyed by the int field id,
                    // otherwise into data keyed by the field id string. A path of "" or "0" means
                    // no file.
                    if (!itemKey.equals("")) {
                        if (!filePath.equals("")) {
                            BaseActivity.listItemdata.put(field.getField_id(), new OPKFile(OPKFile.Type.IMAGE, new File(filePath)));
                        }
                    } else if (header_id > 0) {
                        PostDetail postByField = databaseHandler.getPostByField(field.getField_id(), header_id);
                        String value = null == postByField ? "0" : postByField.getFilePath();
                        if (null != value && !value.equals("") && !value.equals("0")) {
                            data.put(String.valueOf(field.getField_id()), new OPKFile(OPKFile.Type.IMAGE, new File(value)));
                        }
                    }
                    ImageViewTsk imageViewTsk;
                    // The boolean tells ImageViewTsk whether it belongs to a list item; the last
                    // argument is false for photos and true for signatures.
                    if (getIntent().hasExtra("isitemlist")) {
                        imageViewTsk = new ImageViewTsk(this, initialValue, true, field.getField_id(), false);
                    } else {
                        imageViewTsk = new ImageViewTsk(this, initialValue, false, field.getField_id(), false);
                    }
                    view = imageViewTsk;
                    // The file comes from listItemdata in item mode and from data otherwise; when
                    // no file was captured the lookup throws and the catch ignores it, so tapping
                    // an empty image does nothing.
                    imageViewTsk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // handle picture preview
                            try {
                                File file;
                                boolean islistitem;
                                if (getIntent().hasExtra("isitemlist")) {
                                    file = listItemdata.get(field.getField_id()).getFile();
                                    islistitem = true;
                                } else {
                                    file = data.get(String.valueOf(field.getField_id())).getFile();
                                    islistitem = false;
                                }
                                if (file != null) {
                                    drawOnPicture(imageViewTsk, file, field.getField_id(), islistitem);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });

                    // selectImage is inherited; the flag decides whether the picked file goes to
                    // the item store or to the form store.
                    photoButton.setOnClickListener(v1 -> {
                        if (getIntent().hasExtra("isitemlist")) {
                            selectImage(imageViewTsk, field.getField_id(), true);
                        } else {
                            selectImage(imageViewTsk, field.getField_id(), false);

                        }
                    });
                } else if (component.equals(COMPONENTS[8])) {
                    // Time input that is not focusable, so the value is set only through
                    // timePicker.
                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, false, field.getField_id(), root);
                    editTextTsk.setHint("Input your time ...");
                    editTextTsk.setFocusable(false);
                    timePicker(editTextTsk);
                    view = editTextTsk;
                } else if (component.equals(COMPONENTS[9])) {
                    // search list component wrapper
                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, dataRequest, field.getField_id(), root);
                    editTextTsk.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.right_icon_button_black, 0);
                    editTextTsk.setFocusable(false);
                    view = editTextTsk;
                    // Opening the search screen records which field asked, and sets isSearchList,
                    // so onStart can write the chosen text into it on return.
                    editTextTsk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ListSearchActivity.class);
                            // Cleared so the search screen does not close itself straight away
                            // from an earlier run.
                            ListSearchActivity.finish = false;
                            intent.putExtra("title", field.getLabel());
                            intent.putExtra("field", field);
                            intent.putExtra("istodolist", false);
                            isSearchList = true;
                            searchList = "";
                            searchListFieldId = field.getField_id();
                            startActivity(intent);
                        }
                    });

                } else if (component.equals(COMPONENTS[10])) {
                    // content is the stored text of the chosen option, taken from the item rows or
                    // from the stored post detail, and RadioGroupTsk receives it with all options
                    // of the field's data source.
                    String content = "";
                    if (!itemKey.equals("")) {
                        content = itemValue;
                    } else {
                        if (header_id > 0) {
                            content = databaseHandler.getValueOfPostDetail(field.getField_id(), header_id);
                        }
                    }

                    ArrayList<datasourceOption> allDataSourceByID = (ArrayList<datasourceOption>) databaseHandler.getAllDataSourceByID(field.getDatasource_id());
                    RadioGroupTsk radioGroupTsk = new RadioGroupTsk(this, allDataSourceByID, content);
                    view = radioGroupTsk;
                } else if (component.equals(COMPONENTS[11])) {
                    // signature component is button with childed imageview
                    // button to add signature for specific field validating if the field is wrapped in listitem or nah
                    v.removeAllViews();
                    // Signature field: a button followed by an ImageViewTsk created with the
                    // signature flag set; stored files are seeded the same way as photos, typed as
                    // SIGNATURE.
                    Drawable signatureIcon = getResources().getDrawable(R.mipmap.sign_white);
                    ButtonTsk signatureButton = new ButtonTsk(this, field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), signatureIcon, null);

                    if (isdivider) {
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageLayoutParams.setMargins(px20, px20, px20, px20);
                        signatureButton.setLayoutParams(imageLayoutParams);
                    }
                    v.addView(signatureButton);
                    if (getIntent().hasExtra("isitemlist")) {
                        view = new ImageViewTsk(this, initialValue, true, field.getField_id(), true);
                    } else {
                        view = new ImageViewTsk(this, initialValue, false, field.getField_id(), true);
                    }
                    if (!itemKey.equals("")) {
                        if (!filePath.equals("")) {
                            BaseActivity.listItemdata.put(field.getField_id(), new OPKFile(OPKFile.Type.SIGNATURE, new File(filePath)));
                        }
                    } else if (header_id > 0) {
                        PostDetail postByField = databaseHandler.getPostByField(field.getField_id(), header_id);
                        String value = null == postByField ? "0" : postByField.getFilePath();
                        if (null != value && !value.equals("") && !value.equals("0")) {
                            data.put(String.valueOf(field.getField_id()), new OPKFile(OPKFile.Type.SIGNATURE, new File(value)));
                        }
                    }
                    // Copy used by the lambda below, since view is reassigned and cannot be
                    // captured directly.
                    View finalView = view;
                    signatureButton.setOnClickListener(v1 -> {
                        if (getIntent().hasExtra("isitemlist")) {
                            addSignature((ImageViewTsk) finalView, field.getField_id(), true);
                        } else {
                            addSignature((ImageViewTsk) finalView, field.getField_id(), false);
                        }
                    });
                } else if (component.equals(COMPONENTS[12])) {
                    // This component removes the label and builds no view, so nothing is shown for
                    // it.
                    v.removeAllViews();

                } else if (component.equals(COMPONENTS[13])) {
                    // Audio field: stored recordings are seeded into listItemdata or data as AUDIO
                    // before the AudioTsk is created, so the player and save can find them.
                    v.removeAllViews();
                    if (!itemKey.equals("")) {
                        if (!filePath.equals("")) {
                            BaseActivity.listItemdata.put(field.getField_id(), new OPKFile(OPKFile.Type.AUDIO, new File(filePath)));
                        }
                    } else if (header_id > 0) {
                        PostDetail postByField = databaseHandler.getPostByField(field.getField_id(), header_id);
                        String value = null == postByField ? "0" : postByField.getFilePath();
                        if (null != value && !value.equals("") && !value.equals("0")) {
                            data.put(String.valueOf(field.getField_id()), new OPKFile(OPKFile.Type.AUDIO, new File(value)));
                        }
                    }
                    if (getIntent().hasExtra("isitemlist")) {
                        view = new AudioTsk(this, field.getField_id(), field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), true);
                    } else {
                        view = new AudioTsk(this, field.getField_id(), field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), false);
                    }
                } else if (component.equals(COMPONENTS[14])) {
                    v.removeAllViews();
                    // Track button: opens a TrackTsk dialog with the field, module and header ids
                    // as strings; header "0" means the post has not been saved yet.
                    ButtonTsk buttonTsk = new ButtonTsk(this, field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), null, null);
                    buttonTsk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TrackTsk trackTsk = new TrackTsk(DetailModuleActivity.this, String.valueOf(field.getField_id()), String.valueOf(module_id), String.valueOf(header_id));
                            trackTsk.show();
                        }
                    });
                    view = buttonTsk;
                } else if (component.equals(COMPONENTS[15])) {
                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, dataRequest, field.getField_id(), root);
                    // Number input that accepts decimals.
                    editTextTsk.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editTextTsk.setHint("Input your number ...");
                    view = editTextTsk;
                } else if (component.equals(COMPONENTS[16])) {
                    // button open list of multi select fields
                    v.removeAllViews();
                    // Multi-select button: opens ListMultiSelectActivity for this field; onsave
                    // later reads the chosen option ids from multiSelectItems under this field id.
                    Drawable multiSelectIcon = getResources().getDrawable(R.mipmap.multiselect_white);
                    String textColor = preferencesManger.getModule_content_background();
                    String background = preferencesManger.getModule_content_foreground();
                    ButtonTsk multiSelectBtn = new ButtonTsk(this, field.getLabel(), textColor, background, multiSelectIcon, null);
                    view = multiSelectBtn;
                    multiSelectBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ListMultiSelectActivity.class);
                            intent.putExtra("field", field);
                            if (header_id > 0) {
                                intent.putExtra("header_id", header_id);
                            }
                            startActivity(intent);
                        }
                    });
                } else if (component.equals(COMPONENTS[17])) {
                    v.removeAllViews();
                    // Divider view built with the module background colour and the field label; it
                    // is held back below and titles the next field.
                    view = new DividerTsk(this, Color.parseColor(preferencesManger.getModule_content_background()), field.getLabel());
                } else if (component.equals(COMPONENTS[18])) {
                    // done button closes the view
                    ButtonTsk closeButton = new ButtonTsk(this, field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), null, null);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commit = true;
                            onBackPressed();
                        }
                    });
                    view = closeButton;

                } else if (component.equals(COMPONENTS[19])) {
                    // Marks the group item field; it gets no view, and its id tags the header row
                    // of list items.
                    groupItemFieldId = field.getField_id();
                } else if (component.equals(COMPONENTS[20])) {
                    v.removeAllViews();
                    // NFC field: a button plus a read-only text field. The text field takes no
                    // input and no focus, so only a tag read can fill it.
                    Drawable nfcIcon = getResources().getDrawable(R.mipmap.nfc_white);
                    String textColor = preferencesManger.getModule_content_background();
                    String background = preferencesManger.getModule_content_foreground();
                    ButtonTsk nfcButton = new ButtonTsk(this, field.getLabel(), textColor, background, nfcIcon, null);

                    if (isdivider) {
                        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonLayout.setMargins(px20, px20, px20, px20);
                        nfcButton.setLayoutParams(buttonLayout);
                    }
                    v.addView(nfcButton);
                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, dataRequest, field.getField_id(), root);
                    editTextTsk.setInputType(InputType.TYPE_NULL);
                    editTextTsk.setFocusable(false);
                    editTextTsk.setFocusableInTouchMode(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        editTextTsk.setFocusedByDefault(false);
                    }
                    view = editTextTsk;
                    // Remembers this field as the NFC target before the dialog opens;
                    // buildTagViews writes the tag text into it.
                    nfcButton.setOnClickListener(v12 -> {
                        nfcText = editTextTsk;
                        showNFCDialog();
                    });
                } else if (component.equals(COMPONENTS[21])) {
                    v.removeAllViews();
                    Drawable qrIcon = getResources().getDrawable(R.mipmap.qr_white);
                    String textColor = preferencesManger.getModule_content_background();
                    String background = preferencesManger.getModule_content_foreground();
                    ButtonTsk qrButton = new ButtonTsk(this, field.getLabel(), textColor, background, qrIcon, null);
                    if (isdivider) {
                        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonLayout.setMargins(px20, px20, px20, px20);
                        qrButton.setLayoutParams(buttonLayout);
                    }
                    v.addView(qrButton);

                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, dataRequest, field.getField_id(), root);
                    editTextTsk.setInputType(InputType.TYPE_NULL);
                    view = editTextTsk;
                    qrButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Launches the scanner when the camera is allowed, otherwise asks for
                            // the permission first; if the user refuses, nothing happens.
                            if (ContextCompat.checkSelfPermission(DetailModuleActivity.this,
                                    Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(DetailModuleActivity.this, SimpleScannerActivity.class);
                                intent.putExtra("fromdetailmodule", 1);
                                startActivity(intent);
                                // startActivity only queues the launch, so qc_text is set before
                                // the scanner screen starts.
                                qc_text = editTextTsk;
                            } else {
                                Nammu.askForPermission(DetailModuleActivity.this, Manifest.permission.CAMERA, new PermissionCallback() {
                                    @Override
                                    public void permissionGranted() {
                                        Intent intent = new Intent(DetailModuleActivity.this, SimpleScannerActivity.class);
                                        intent.putExtra("fromdetailmodule", 1);
                                        startActivity(intent);
                                        qc_text = editTextTsk;
                                    }

                                    @Override
                                    public void permissionRefused() {

                                    }
                                });
                            }


                        }
                    });

                } else if (component.equals(COMPONENTS[22])) {
                    //barcode is the same as qr code except drawable and constrains
                    v.removeAllViews();
                    // Barcode field: the same flow as the QR field with a different icon; both
                    // launch SimpleScannerActivity and set qc_text.
                    Drawable barcodeIcon = getResources().getDrawable(R.mipmap.barcode_white);
                    String textColor = preferencesManger.getModule_content_background();
                    String background = preferencesManger.getModule_content_foreground();
                    ButtonTsk barcodeButton = new ButtonTsk(this, field.getLabel(), textColor, background, barcodeIcon, null);
                    if (isdivider) {
                        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonLayout.setMargins(px20, px20, px20, px20);
                        barcodeButton.setLayoutParams(buttonLayout);
                    }
                    v.addView(barcodeButton);

                    EditTextTsk editTextTsk = new EditTextTsk(this, initialValue, dataRequest, field.getField_id(), root);
                    editTextTsk.setInputType(InputType.TYPE_NULL);
                    view = editTextTsk;
                    barcodeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ContextCompat.checkSelfPermission(DetailModuleActivity.this,
                                    Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent(DetailModuleActivity.this, SimpleScannerActivity.class);
                                intent.putExtra("fromdetailmodule", 1);
                                startActivity(intent);
                                qc_text = editTextTsk;
                            } else {
                                Nammu.askForPermission(DetailModuleActivity.this, Manifest.permission.CAMERA, new PermissionCallback() {
                                    @Override
                                    public void permissionGranted() {
                                        Intent intent = new Intent(DetailModuleActivity.this, SimpleScannerActivity.class);
                                        intent.putExtra("fromdetailmodule", 1);
                                        startActivity(intent);
                                        qc_text = editTextTsk;
                                    }

                                    @Override
                                    public void permissionRefused() {

                                    }
                                });
                            }
                        }
                    });
                } else if (component.equals(COMPONENTS[23])) {
                    v.removeAllViews();
                    // To-do list button: opens ListSearchActivity in to-do mode with the fields
                    // and ids a nested form needs.
                    Drawable arrowIcon = getResources().getDrawable(R.mipmap.right_icon_button);
                    ButtonTsk buttonTsk = new ButtonTsk(this, field.getLabel(), preferencesManger.getModule_content_background(), preferencesManger.getModule_content_foreground(), null, arrowIcon);
                    buttonTsk.setOnClickListener(v12 -> {
                        Intent intent = new Intent(getApplicationContext(), ListSearchActivity.class);
                        ListSearchActivity.finish = false;
                        intent.putExtra("title", field.getLabel());
                        intent.putExtra("field", field);
                        intent.putExtra("istodolist", true);
                        intent.putExtra("cms_fields", fields_container);
                        intent.putExtra("parentFieldId", field.getField_id());
                        intent.putExtra("module_id", module_id);
                        if (header_id > 0) {
                            intent.putExtra("header_id", header_id);
                        }
                        // isSearchList is left false so onStart does not write a search result
                        // into this button.
                        isSearchList = false;
                        searchList = "";
                        searchListFieldId = field.getField_id();
                        startActivity(intent);
                    });
                    view = buttonTsk;
                }
                // The view's id is set to the field id so onsave, onback and setError can find it
                // with findViewById on the registered layout.
                if (view != null) {
                    view.setId(field.getField_id());
                    // Outside item mode each field is recorded in ids once per field and parent
                    // pair, typed as a list item (components 4 and 23), a multi-select (16) or a
                    // plain field. A NullPointerException here is ignored and the field is then
                    // not recorded.
                    if (!getIntent().hasExtra("isitemlist")) {
                        try {
                            boolean found = ItemOfIds.find(ids, field.getField_id(), field.getParent_field_id());
                            if (!found) {
                                ItemOfIds itemOfIds;
                                if (component.equals(COMPONENTS[4]) || component.equals(COMPONENTS[23])) {
                                    itemOfIds = new ItemOfIds(field.getField_id(), field.getParent_field_id(), ItemOfIds.Type.islistitem, field.getDatasource_id());
                                } else if (component.equals(COMPONENTS[16])) {
                                    itemOfIds = new ItemOfIds(field.getField_id(), field.getParent_field_id(), ItemOfIds.Type.islMultiSelect, field.getDatasource_id());
                                } else {
                                    itemOfIds = new ItemOfIds(field.getField_id(), field.getParent_field_id(), ItemOfIds.Type.isnotlistitem, field.getDatasource_id());
                                }
                                ids.add(itemOfIds);
                            }
                        } catch (NullPointerException nullPointerException) {

                        }
                    } else {
                        // In item mode the field ids are collected in display order instead, for
                        // the positional match done by the check button.
                        listitemids.add(field.getField_id());
                    }
                    // This field follows a divider: its wrapper gets the divider title at index 0
                    // and rounded corners, and is placed in a new parent with the module
                    // background. root gets 10 dp margins, and both the divider view and the new
                    // parent are added to contents.
                    if (isdivider) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(px10, px10, px10, px10);
                        root.setLayoutParams(layoutParams);
                        findViewById(R.id.sv_container).setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
                        LinearLayout newparent = new LinearLayout(this);
                        newparent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        newparent.setOrientation(LinearLayout.VERTICAL);
                        newparent.setBackgroundColor(Color.parseColor(preferencesManger.getModule_content_background()));
                        TextView dividerLabel = new TextView(this);
                        dividerLabel.setText(lastDivider.toUpperCase(Locale.ROOT));
                        dividerLabel.setTextColor(Color.BLACK);
                        dividerLabel.setTextAppearance(this, R.style.dividerLabelText);
                        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textViewParams.setMargins(px20, px10, 0, px20);
                        dividerLabel.setLayoutParams(textViewParams);
                        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        viewParams.setMargins(px20, px20, px20, px20);
                        view.setLayoutParams(viewParams);
                        ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(px20, px20, px20, px20);
                        v.addView(dividerLabel, 0);
                        v.setBackgroundResource(R.drawable.round_corner_view);
                        v.addView(view);
                        newparent.addView(v);
                        contents.add(divider);
                        contents.add(newparent);
                    } else {
                        // A divider is held back and continue skips the reset of isdivider below,
                        // so the next field sees it; a divider that is the last field is never
                        // shown.
                        if (view instanceof DividerTsk) {
                            // the divider titles the next field
                            divider = (DividerTsk) view;
                            lastDivider = divider.getText();
                            isdivider = true;
                            continue;
                        } else {
                            ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(px20, px20, px20, px20);
                            v.addView(view);
                            contents.add(v);
                        }
                    }
                    // Reached after any field with a view, so a divider titles only the one field
                    // that follows it.
                    isdivider = false;
                }
            } else {
                // Fields outside this screen's level are kept for child screens.
                fields_container.add(field);
            }
        }
        // The toolbar back button runs the same save and validation flow as the system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onback();
            }
        });
        // Top-level screen. The built views go into a ScrollView only when the parent field's
        // component id is 6; for any other id they are not added to root.
        if (parent_field != null) {
            if (parent_field.getComponent_id() == 6) {
                parentView = new ScrollView(this);
                parentView.setFillViewport(true);
                parentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout view = new LinearLayout(this);
                view.setOrientation(LinearLayout.VERTICAL);
                for (View content : contents) {
                    content.setVisibility(View.VISIBLE);
                    view.addView(content);
                }
                parentView.addView(view);
                root.addView(parentView);
            }
            // Admin viewers get no save button.
            if (!getIntent().hasExtra("admin")) {
                findViewById(R.id.save).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.save).setVisibility(View.GONE);
            }
            findViewById(R.id.check).setVisibility(View.GONE);
            withsave = true;
        } else {
            // Child screen: no save, and a check button that returns to the parent screen.
            withsave = false;
            findViewById(R.id.save).setVisibility(View.GONE);
            findViewById(R.id.check).setVisibility(View.VISIBLE);
            // reuse the views already built for this parent field
            if (getIntent().hasExtra("isitemlist") || !roots.containsKey(String.valueOf(parentFieldId))) {
                for (View content : contents) {
                    root.addView(content);
                }
            } else {
                LinearLayout linearLayout = roots.get(String.valueOf(parentFieldId));
                int count = linearLayout.getChildCount();
                // Child 0 is moved on every pass because removing it shifts the rest down; with 3
                // children, count is 3 and each pass moves the current first child.
                for (int i = 0; i < count; i++) {
                    View child = linearLayout.getChildAt(0);
                    if (child.getParent() != null) {
                        ((LinearLayout) (child.getParent())).removeView(child);
                    }
                    root.addView(child);
                }
            }
            if (getIntent().hasExtra("isitemlist")) {
                findViewById(R.id.check).setVisibility(View.VISIBLE);
                // Item check: each field's value is read for validation only, and processCheck
                // stores the item once the module's validation passes.
                findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<TSKFieldVAlidator> fieldsValues = new ArrayList<>();
                        int listFieldId = ((Field) getIntent().getSerializableExtra("field")).getField_id();
                        // Field wrappers are matched to listitemids by position with an offset of
                        // two, for example root child 2 → listitemids.get(0) and child 3 →
                        // listitemids.get(1).
                        for (int i = 0; i < root.getChildCount(); i++) {
                            ArrayList<TSKFieldVAlidator> tempList = new ArrayList<>();
                            int findex = (i - 2);
                            if (root.getChildAt(i) instanceof LinearLayout) {
                                int fieldID = listitemids.get(findex);
                                LinearLayout linearLayout = (LinearLayout) root.getChildAt(i);
                                // A wrapper with a label holds its input at index 1; a wrapper
                                // with one child counts only when that child is a checkbox, audio
                                // or location view, so buttons are skipped.
                                if (linearLayout.getChildCount() > 1) {
                                    View inView = linearLayout.getChildAt(1);
                                    tempList.add(getValueFromView(false, true, 1, inView, fieldID, listFieldId));
                                } else if (linearLayout.getChildCount() == 1) {
                                    View inView = linearLayout.getChildAt(0);
                                    if (inView instanceof CheckBox || inView instanceof AudioTsk || inView instanceof LocationTsk) {
                                        tempList.add(getValueFromView(false, true, 1, inView, fieldID, listFieldId));
                                    }
                                }
                            }
                            fieldsValues.addAll(tempList);
                        }
                        // Validation made here
                        if (fieldsValues.size() > 0) {
                            List<Validation> validationsByModule = databaseHandler.getValidationsByModule(module_id);
                            if (validationsByModule.size() > 0) {
                                // Only the first validation of the module is evaluated; code 200
                                // means the values passed.
                                JSONObject json = TSKValidator.Evaluate(getApplicationContext(), fieldsValues, validationsByModule.get(0).getCode());
                                try {
                                    if (json.getInt("code") == 200) {
                                        processCheck(listFieldId);
                                    } else {
                                        setError(json);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // no validation rules, so the item is valid
                                processCheck(listFieldId);
                            }
                        }
                    }
                });
            } else {
                findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DetailModuleActivity.this.onBackPressed();
                    }
                });
            }
        }
        // register this root for its parent field
        try {
            // Registering root lets later screens, onsave and setError find this screen's field
            // views by id, and lets a later visit to the same parent field reuse them; it replaces
            // any earlier entry for the same id.
            roots.put(String.valueOf(parentFieldId), root);
        } catch (NullPointerException nullPointerException) {

        }
    } // end of on create

    /**
     * Stores the checked item: it starts newValuelist with a header row, appends one row per field
     * through getValueFromView in list mode, saves the rows in listItemDetails under the item key
     * and closes the screen.
     */
    private void processCheck(int listFieldId) {
        newValuelist = new ArrayList<>();
        ArrayList<TSKFieldVAlidator> mainValues = new ArrayList<>();
        Field parentField = (Field) getIntent().getSerializableExtra("field");
        String itemKey = getIntent().getStringExtra("isitemlist");
        // Temporary id for a new item's rows: the upper 64 bits of a random UUID as a decimal
        // string, which may be negative.
        String uid = String.valueOf(UUID.randomUUID().getMostSignificantBits());
        int dsID = 0;
        if (getIntent().hasExtra("fieldOption")) {
            dsID = ((datasourceOption) getIntent().getSerializableExtra("fieldOption")).getField_datasourceoption_id();
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        String date = format.format(Calendar.getInstance().getTime());
        // A new item gets its key from LIstItemHeader.addHeader, which is given the list field,
        // the option id or null, and the time; an existing item keeps its key, and that key also
        // serves as uid.
        if (itemKey.equals("")) {
            String checkoption = dsID != 0 ? String.valueOf(dsID) : null;
            itemKey = LIstItemHeader.addHeader(globalVariable, listFieldId, checkoption, date);
        } else {
            uid = itemKey;
        }
        // Rows already stored for this item, used to reuse each field's post detail id.
        ArrayList<ListItemDetails> myList = new ArrayList<>();
        if (listItemDetails.containsKey(itemKey)) {
            myList = listItemDetails.get(itemKey);
        }
        // The item's header row has an empty value and path, groupItemFieldId as its field id, and
        // the data source option, which is 0 when there is none.
        newValuelist.add(new ListItemDetails(itemKey, "",
                "", groupItemFieldId, dsID, uid, 0, String.valueOf(listFieldId), parentField.getDatasource_id(), 0, date));
        // Same positional match as the check handler: root child i is field listitemids.get(i -
        // 2).
        for (int i = 0; i < root.getChildCount(); i++) {
            ArrayList<TSKFieldVAlidator> tempList = new ArrayList<>();
            int findex = (i - 2);
            if (root.getChildAt(i) instanceof LinearLayout) {
                int fieldID = listitemids.get(findex);
                // post detail id already stored for this field of the item
                String postDetailId = ListItemDetails.getPostId(myList, fieldID);
                LinearLayout linearLayout = (LinearLayout) root.getChildAt(i);
                if (linearLayout.getChildCount() > 1) {
                    View inView = linearLayout.getChildAt(1);
                    tempList.add(getValueFromView(false, true, 1, inView, fieldID, uid, false, itemKey, postDetailId, listFieldId, parentField.getDatasource_id()));
                } else if (linearLayout.getChildCount() == 1) {
                    View inView = linearLayout.getChildAt(0);
                    if (inView instanceof CheckBox || inView instanceof AudioTsk || inView instanceof LocationTsk) {
                        tempList.add(getValueFromView(false, true, 1, inView, fieldID, uid, false, itemKey, postDetailId, listFieldId, parentField.getDatasource_id()));
                    }
                }
            }
            mainValues.addAll(tempList);
        }
        // The item is stored and the screen closed only when at least one field gave a value;
        // otherwise the screen stays open.
        if (mainValues.size() > 0) {
            listItemDetails.put(itemKey, newValuelist);
            killActivity();
        }
    }

    /**
     * Back handling. Admin screens just close. A top-level screen saves without pushing when the
     * post already exists and otherwise asks whether to save. A child screen validates its own
     * plain fields and closes when they pass, when there are no rules or when there are no values.
     */
    private void onback() {
        if (!getIntent().hasExtra("admin")) {
            if (withsave) {
                if (header_id > 0) {
                    onsave(false);
                } else {
                    saveDialog();
                }
            } else {
                ArrayList<TSKFieldVAlidator> fieldsValues = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    ItemOfIds itemOfIds = ids.get(i);
                    // Only plain fields of this parent are validated; list items and multi-selects
                    // of the same parent are skipped.
                    if (itemOfIds.getType().equals(ItemOfIds.Type.isnotlistitem)
                            && itemOfIds.getParent_fiels_id() == parentFieldId) {
                        View inView = roots.get(String.valueOf(itemOfIds.getParent_fiels_id())).findViewById(itemOfIds.getField_id());
                        // validation_only is true, so the values are read but nothing is written
                        // to the database.
                        fieldsValues.add(getValueFromView(true, false, 0, inView, itemOfIds.getField_id(), String.valueOf(parentFieldId), false, null, null, 0, null));
                    }
                }
                // Validation made here
                if (fieldsValues.size() > 0) {
                    List<Validation> validationsByModule = databaseHandler.getValidationsByModule(module_id);
                    if (validationsByModule.size() > 0) {
                        JSONObject json = TSKValidator.Evaluate(getApplicationContext(), fieldsValues, validationsByModule.get(0).getCode());
                        Log.e("e", json.toString());
                        try {
                            if (json.getInt("code") == 200) {
                                killActivity();
                            } else {
                                // On a failed check the user may still leave; validationDialog
                                // with finish false closes only this screen.
                                validationDialog(false, false);
                                setError(json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Nothing to validate so nothing found in module validation list
                        killActivity();
                    }
                } else {
                    // no values to validate
                    killActivity();
                }
            }
        } else {
            killActivity();
        }
    }

    // show the validation error and focus its field
    private void setError(JSONObject json) {
        // Re-enables the save button that onsave disabled, shows the message, and looks up
        // field_id from the result in this screen's layout; a field that is not on this screen
        // gives null, so only the message appears.
        findViewById(R.id.save).setEnabled(true);
        try {
            AppConfig.setSnackBar(root, json.getString("message"));
            View view = roots.get(String.valueOf(parentFieldId)).findViewById(json.getInt("field_id"));
            if (null != view) {
                if (null != parentView) {
                    // The scroll happens only when the form is inside the ScrollView built for a
                    // component id 6 parent field.
                    AppConfig.scrollToView(parentView, view);
                }
                view.requestFocus();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                if (view instanceof EditText) {
                    ((EditText) view).setError(json.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void killActivity() {
        // finish only schedules the close, so code after a killActivity call still runs.
        finish();
    }

    /**
     * Sends the collected post details to the synchronization endpoint with a bearer token while a
     * non-cancellable progress dialog is shown. On success it maps local ids to server ids and
     * starts the file uploads.
     */
    public void pushWS(int submission_status) {
        // Add to remote webserver
        JSONObject postparam = new JSONObject();
        try {
            // post_header_id is sent only when the screen was opened with a header_id extra;
            // org.json's put drops a key whose value is null, so a new post and a null task_id are
            // left out of the body.
            postparam.put("post_header_id", !getIntent().hasExtra("header_id") ? null : String.valueOf(header_id));
            postparam.put("submission_status", submission_status);
            postparam.put("task_id", task_id != 0 ? task_id : null);
            postparam.put("posts_details", jsonArray);
            postparam.put("module_id", module_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferencesManger preferencesManger1 = new PreferencesManger(this);
        String token = "Bearer " + preferencesManger1.getTOKEN();
        ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading), true);
        pd.setCancelable(false);
        AndroidNetworking.post(getString(R.string.baseurl) + getString(R.string.synchronization))
                .addHeaders("Authorization", token)
                .addHeaders("Content-Type", "application/json")
                .addJSONObjectBody(postparam)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        findViewById(R.id.save).setEnabled(true);
                        pd.dismiss();
                        try {
                            if (response.getString("message").equals("success")) {
                                // A tracking session bound to the old header id is moved to the
                                // server id before the local header is renamed.
                                if (trackSharedPref.isTracked() && trackSharedPref.getTrackInfo().get("post_id").equals(String.valueOf(header_id))) {
                                    trackSharedPref.updateHeaderID(response.getInt("post_header_id"));
                                }
                                databaseHandler.getReadableDatabase();
                                // Swaps the local header id for the server's and stores the
                                // submission status; header_id is then updated so later calls use
                                // the server id.
                                databaseHandler.updateIdPostHeader(header_id, response.getInt("post_header_id"), submission_status);
                                // update all post details items
                                header_id = response.getInt("post_header_id");
                                JSONArray post_detail = response.getJSONArray("post_detail");
                                // update header
                                databaseHandler.updatePostHeader(header_id);
                                ArrayList<PushFile> files = new ArrayList<>();
                                for (int i = 0; i < post_detail.length(); i++) {
                                    try {
                                        JSONObject item = post_detail.getJSONObject(i);
                                        String postDetailID = String.valueOf(item.getInt("post_detail_id"));
                                        String tempId = item.getString("post_detail_temp_id");
                                        // Each returned row replaces the local row whose temp id
                                        // matches; a null value becomes an empty string.
                                        PostDetail postDetail = new PostDetail(postDetailID, header_id, item.getInt("field_id"), item.getInt("field_option_id"), item.getString("parent_field_id"), item.isNull("value") ? "" : item.getString("value"), "", item.getInt("is_grouped"), item.getString("datasource_id"), 0, item.getString("created_at"));
                                        databaseHandler.updatePostDetail(postDetail, tempId);

                                        // Files are matched in order: a plain field's file is
                                        // keyed by its field id in data; a list item's file is
                                        // found through keys or keysVoiceRecord. For example keys
                                        // {7: "111&&&222"} and a returned row for field 7 with
                                        // temp id "222" upload data.get("222").
                                        if (data.containsKey(String.valueOf(item.getInt("field_id")))) {
                                            files.add(new PushFile(String.valueOf(data.get(String.valueOf(item.getInt("field_id"))).getType()), data.get(String.valueOf(item.getInt("field_id"))).getFile(), item.getInt("field_id"), postDetailID));
                                        } else if (keys.containsKey(item.getInt("field_id"))) {
                                            String[] split;
                                            if (keys.get(item.getInt("field_id")).contains("&&&")) {
                                                split = keys.get(item.getInt("field_id")).split("&&&");
                                            } else {
                                                split = new String[]{keys.get(item.getInt("field_id"))};
                                            }
                                            for (String key : split) {
                                                if (key.equals(tempId)) {
                                                    files.add(new PushFile(String.valueOf(data.get(key).getType()), data.get(key).getFile(), item.getInt("field_id"), postDetailID));
                                                }
                                            }
                                        } else if (keysVoiceRecord.containsKey(item.getInt("field_id"))) {
                                            String[] split;
                                            if (keysVoiceRecord.get(item.getInt("field_id")).contains("&&&")) {
                                                split = keysVoiceRecord.get(item.getInt("field_id")).split("&&&");
                                            } else {
                                                split = new String[]{keysVoiceRecord.get(item.getInt("field_id"))};
                                            }
                                            // loop in case we have the audio file exist
                                            for (String key : split) {
                                                if (key.equals(tempId)) {
                                                    files.add(new PushFile(String.valueOf(data.get(key).getType()), data.get(key).getFile(), item.getInt("field_id"), postDetailID));
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The loop starts the upload chain at position 0 and breaks at
                                // once, so it acts as a check that the list is not empty;
                                // uploadToServer2 moves through the rest itself.
                                for (int i = 0; i < files.size(); i++) {
                                    // upload the files one after another
                                    new uploadToServer2(files, 0, token).execute();
                                    break;
                                }
                                // Without files the sync is complete: finish is set so every
                                // nested screen closes as it becomes visible.
                                if (files.size() == 0) {
                                    BaseActivity.finish = true;
                                    killActivity();
                                }
                            } else {
                                // Any message other than "success" is shown and the screen stays
                                // open.
                                AppConfig.setSnackBar(root, response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network error save is re-enabled and the inherited networkError
                        // reports the failure.
                        findViewById(R.id.save).setEnabled(true);
                        pd.dismiss();
                        networkError(anError, DetailModuleActivity.this, root);
                    }
                });
    }

    /**
     * Uploads files one at a time: each task sends files[position] to upload_media as multipart
     * with its media type and post detail id, stores the returned media path locally and starts a
     * new task for the next position. After the last file it sets finish and closes; a failed
     * upload shows a message and stops the chain, so the remaining files are not sent.
     */
    private class uploadToServer2 extends AsyncTask<Void, Void, String> {
        ArrayList<PushFile> files;
        int position;
        private ProgressDialog pd;
        private final String token;

        uploadToServer2(ArrayList<PushFile> files, int position, String token) {
            this.files = files;
            this.position = position;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd starts null in every new task, so each upload creates and shows its own dialog.
            if (pd == null) {
                pd = new ProgressDialog(DetailModuleActivity.this);
                pd.setMessage("Wait image uploading!");
                pd.setCancelable(false);
            }
            if (!pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String requestURL = getString(R.string.baseurl) + "upload_media";
            MultipartUtility multipart = new MultipartUtility();
            // upload_timeout is a string resource parsed as an int, so it must hold digits only or
            // parseInt throws.
            boolean connected = multipart.initConnection(requestURL, token, Integer.parseInt(getResources().getString(R.string.upload_timeout)));
            if (connected) {
                // adds parameters
                multipart.addParameter("media_type", files.get(position).type);
                multipart.addParameter("post_detail_id", String.valueOf(files.get(position).postDetailId));

                // Add files
                multipart.addFile("media_file", files.get(position).file.getAbsolutePath());

                return multipart.commit();

            }
            // A failed connection returns null, which onPostExecute treats as an upload error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.hide();
                pd.dismiss();
            }
            if (result != null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // The server's media_file path is saved against the post detail; a reply
                    // without it is logged and the chain still moves on.
                    databaseHandler.updatePostDetailValue(files.get(position).postDetailId, files.get(position).file.getAbsolutePath(), jObj.getString("media_file"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With 3 files, positions 0 and 1 start the next task and position 2 ends the
                // chain.
                if (position == files.size() - 1) {
                    BaseActivity.finish = true;
                    killActivity();
                } else {
                    position = position + 1;
                    new uploadToServer2(files, position, token).execute();
                }
            } else {
                AppConfig.setSnackBar(root, "Error uploading files");
            }
        }
    }

    /**
     * Chooses the submission status and sends the post: in task mode a dialog offers Draft or
     * Completed, otherwise status 1 is used. Both paths send only when AppConfig reports a
     * connection, and show a message when it does not.
     */
    private void push() {
        checked = -1;
        if (is_task_mode == 1) {
            new AlertDialog.Builder(this)
                    .setTitle(" Send Task as ... ")
                    .setSingleChoiceItems(new String[]{"Draft", "Completed"}, checked, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checked = which;
                        }
                    })
                    .setCancelable(false)

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save is re-enabled on OK even when nothing was picked, so the user
                            // can pick and confirm again.
                            findViewById(R.id.save).setEnabled(true);
                            if (checked > -1) {
                                if (AppConfig.isconnected(DetailModuleActivity.this)) {
                                    pushWS(checked + 1);
                                } else {
                                    AppConfig.setSnackBar(root, getResources().getString(R.string.check_network));
                                }
                                dialog.cancel();
                            } else {
                                AppConfig.setSnackBar(root, getResources().getString(R.string.pick));
                            }
                        }
                    })
                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            findViewById(R.id.save).setEnabled(true);
                        }
                    }).show();
        } else {
            checked = 0;
            if (AppConfig.isconnected(this)) {
                pushWS(checked + 1);
            } else {
                AppConfig.setSnackBar(root, getResources().getString(R.string.check_network));
            }
        }
    }

    /**
     * Saves the whole form: it makes sure a post header exists and writes each plain, list-item
     * and multi-select value locally while building jsonArray. It re-sends stored values of fields
     * missing from the form, validates the plain values, and then pushes or closes.
     */
    private void onsave(boolean push) {
        findViewById(R.id.save).setEnabled(false);
        jsonArray = new JSONArray();
        ArrayList<TSKFieldVAlidator> fieldsValues = new ArrayList<>();
        ArrayList<Integer> fieldsLost = new ArrayList<>();
        // A new header gets the current epoch seconds as its id, so 1700000000123 ms gives
        // 1700000000. A tracking session whose post_id is "0", started before the post existed, is
        // moved to that new id.
        if (header_id == 0) {
            LocalDateTime current = LocalDateTime.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(PATTERN);
            DateTimeFormatter fed = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            String createdAt = current.format(formatter);
            PostHeader postHeader = new PostHeader((int) (System.currentTimeMillis() / 1000L), module_id, 0, task_id, createdAt, preferencesManger.getUSERID(), 0, current.format(fed));
            databaseHandler.addPostHeader(postHeader);
            if (trackSharedPref.isTracked() && trackSharedPref.getTrackInfo().get("post_id").equals(String.valueOf(header_id))) {
                trackSharedPref.updateHeaderID(postHeader.id_post_header);
            }
            header_id = postHeader.id_post_header;
        } else {
            // we are updating and we need to check fields that will be updated and if not all fields was filled
            fieldsLost = (ArrayList<Integer>) databaseHandler.getPostByHeaderId(header_id);
            if (trackSharedPref.isTracked() && trackSharedPref.getTrackInfo().get("post_id").equals(String.valueOf(header_id))) {
                trackSharedPref.updateHeaderID(header_id);
            }
        }
        // loop through fields content
        for (int i = 0; i < ids.size(); i++) {
            ArrayList<TSKFieldVAlidator> tempList = new ArrayList<>();
            ItemOfIds itemOfIds = ids.get(i);
            View inView = roots.get(String.valueOf(itemOfIds.getParent_fiels_id())).findViewById(itemOfIds.getField_id());
            boolean isListItem;
            if (itemOfIds.getType().equals(ItemOfIds.Type.isnotlistitem)) {
                isListItem = false;
                // A plain field removes one occurrence of its id, while list items and
                // multi-selects remove every occurrence because they store several rows per field.
                if (fieldsLost.contains(itemOfIds.getField_id())) {
                    fieldsLost.remove(fieldsLost.indexOf(itemOfIds.getField_id()));
                }
                // Only view types that carry a value are read; buttons are skipped.
                if (inView instanceof Spinner || inView instanceof EditText || inView instanceof CheckBox || inView instanceof ImageViewTsk || inView instanceof RadioGroup || inView instanceof AudioTsk || inView instanceof LocationTsk) {
                    tempList.add(getValueFromView(false, isListItem, 0, inView, itemOfIds.getField_id(), String.valueOf(itemOfIds.getParent_fiels_id()), true, null, null, 0, itemOfIds.getDatasource_id()));
                }
            } else if (itemOfIds.getType().equals(ItemOfIds.Type.islistitem)) {
                // Each stored item of this list field becomes a post detail. Ids in UUID form are
                // turned into the UUID's upper 64 bits as a decimal string, and any other id is
                // kept as is.
                ArrayList<LIstItemHeader> listItemHeaders = globalVariable.getListItemHeaders(itemOfIds.getField_id());
                PostDetail postDetail;
                Log.d("", "");
                for (int j = 0; j < listItemHeaders.size(); j++) {
                    LIstItemHeader lIstItemHeader = listItemHeaders.get(j);
                    if (listItemDetails.get(lIstItemHeader.getListItemHeaderID()) != null) {
                        for (ListItemDetails itemValueDetails : listItemDetails.get(lIstItemHeader.getListItemHeaderID())) {
                            while (fieldsLost.contains(itemValueDetails.getFieldId())) {
                                fieldsLost.remove(fieldsLost.indexOf(itemValueDetails.getFieldId()));
                            }
                            String postDetailID;
                            try {
                                UUID uuid = UUID.fromString(itemValueDetails.getPostDetailId());
                                postDetailID = String.valueOf(uuid.getMostSignificantBits());
                            } catch (IllegalArgumentException exception) {
                                postDetailID = itemValueDetails.getPostDetailId();
                            }
                            postDetail = new PostDetail(postDetailID, header_id, itemValueDetails.getFieldId(), itemValueDetails.getFieldOptionId(), String.valueOf(itemValueDetails.getParentFieldId()), itemValueDetails.getValue(), itemValueDetails.getFilePath(), itemValueDetails.getIsGrouped(), itemValueDetails.getDatasource_id(), itemValueDetails.getFileType(), itemValueDetails.getCreateAt());
                            jsonArray.put(addToBase(postDetail, false));
                        }
                    }
                }
            } else if (itemOfIds.getType().equals(ItemOfIds.Type.islMultiSelect)) {
                while (fieldsLost.contains(itemOfIds.getField_id())) {
                    fieldsLost.remove(fieldsLost.indexOf(itemOfIds.getField_id()));
                }
                // Stored rows of the multi-select are deleted, then one row is added per chosen
                // option with id currentTimeMillis plus the option id, for example 1000 + 5 →
                // "1005"; value and data source come from the option in the database.
                if (multiSelectItems.containsKey(itemOfIds.getField_id())) {
                    // delete value from header before add them
                    if (header_id != 0) {
                        databaseHandler.deletePostByFielId(itemOfIds.getField_id(), header_id);
                    }
                    ArrayList<Integer> listMultiSelect = multiSelectItems.get(itemOfIds.getField_id());
                    for (Integer dsid : listMultiSelect) {
                        String uid = "" + (System.currentTimeMillis() + dsid);
                        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
                        String date = format.format(Calendar.getInstance().getTime());
                        PostDetail postDetail = new PostDetail(uid, header_id, itemOfIds.getField_id(), dsid,
                                String.valueOf(itemOfIds.getParent_fiels_id()), databaseHandler.getValueOfDataSource(dsid),
                                "", 0, databaseHandler.getIdOfDataSource(dsid), 0, date);
                        jsonArray.put(addToBase(postDetail, false));
                    }
                }
            }
            fieldsValues.addAll(tempList);
        }
        // resend the stored values of fields that were not part of this form
        for (Integer integer : fieldsLost) {
            ArrayList<PostDetail> allPostByField = databaseHandler.getAllPostByField(integer, header_id);
            Log.e("", "");
            for (PostDetail postDetail : allPostByField) {
                JSONObject postparam = new JSONObject();
                try {
                    postparam.put("post_detail_id", postDetail.getPostDetailId());
                    postparam.put("post_detail_temp_id", postDetail.getPostDetailId());
                    postparam.put("field_id", postDetail.getFieldId());
                    postparam.put("field_option_id", postDetail.getFieldOptionId());
                    postparam.put("value", postDetail.getValue() == null ? "" : postDetail.getValue());
                    postparam.put("parent_field_id", postDetail.getFieldParentId());
                    postparam.put("is_validation_overwrite", 0);
                    postparam.put("synchronized_at", AppConfig.syncTime());
                    postparam.put("is_grouped", postDetail.getIsGrouped());
                    postparam.put("datasource_id", null == postDetail.getDataSourceID() || postDetail.getDataSourceID().equals("null") ? "" : postDetail.getDataSourceID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // add to array
                jsonArray.put(postparam);
            }
        }
        // Only plain field values are validated, and the post details were already written locally
        // during the loop above, before the check runs.
        if (fieldsValues.size() > 0) {
            List<Validation> validationsByModule = databaseHandler.getValidationsByModule(module_id);
            if (validationsByModule.size() > 0) {
                JSONObject json = TSKValidator.Evaluate(getApplicationContext(), fieldsValues, validationsByModule.get(0).getCode());
                try {
                    if (json.getInt("code") == 200) {
                        if (push) {
                            push();
                        } else {
                            BaseActivity.finish = true;
                            killActivity();
                        }
                    } else {
                        // After a failed check the user may still send or close: validationDialog
                        // is given push, and finish set to true.
                        setError(json);
                        validationDialog(push, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // no validation rules for this module
                if (push) {
                    push();
                } else {
                    BaseActivity.finish = true;
                    killActivity();
                }
            }
        } else {
            // no values to validate
            if (push) {
                push();
            } else {
                BaseActivity.finish = true;
                killActivity();
            }
        }
    }

    /**
     * Reads one field view and returns its validator pair, whose value is null when empty. In list
     * mode it also appends a ListItemDetails row to newValuelist; otherwise, unless
     * validation_only is set, it writes the post detail through addToBase when is_send_to_database
     * is set, reusing the stored id and creation time.
     */
    private TSKFieldVAlidator getValueFromView(boolean validation_only, boolean isListItem, int is_grouped, View inView, int field_id, String field_parent_id,
                                                Boolean is_send_to_database, String listitemid, String postDetailId, int listFieldId, String ds_id) {
        String validationValue = null;
        int field_option_id = 0;

        String content = "";
        String filePath = "";
        int type = 0;
        // Option id 0 counts as no choice: the validation value and content are null, and
        // addToBase then sends an empty value.
        if (inView instanceof Spinner) {
            Spinner spinner = (Spinner) inView;
            if (spinner.getSelectedItem() != null) {
                field_option_id = ((datasourceOption) spinner.getSelectedItem()).getField_datasourceoption_id();
                validationValue = field_option_id == 0 ? null : ((datasourceOption) spinner.getSelectedItem()).getContent();
                content = validationValue;
            }
        }
        if (inView instanceof EditText) {
            content = ((EditText) inView).getText().toString();
            validationValue = content.length() == 0 ? null : content;
        }
        // In list mode the recording is copied into data under postDetailId, and that id is
        // appended to keysVoiceRecord for the field, so ids 11 then 12 give "11" then "11&&&12".
        // pushWS splits this to find the files to upload.
        if (inView instanceof AudioTsk) {
            try {
                if (isListItem) {
                    filePath = listItemdata.get(field_id).getFile().getPath();
                    type = listItemdata.get(field_id).getType();
                    data.put(postDetailId, listItemdata.get(field_id));
                    String postDetailsKeys = "";
                    if (keysVoiceRecord.containsKey(field_id)) {
                        postDetailsKeys = keysVoiceRecord.get(field_id);
                        postDetailsKeys = postDetailsKeys + "&&&" + postDetailId;
                    } else {
                        postDetailsKeys = String.valueOf(postDetailId);
                    }
                    keysVoiceRecord.put(field_id, postDetailsKeys);
                } else {
                    // In form mode the file comes from data by field id; without one the path is
                    // "" and the type is 0.
                    filePath = data.containsKey(String.valueOf(field_id)) && data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getFile().getPath() : "";
                    type = data.containsKey(String.valueOf(field_id)) && data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getType() : 0;
                }
            } catch (Exception e) {

            }
            content = filePath;
            // Files validate as "1" when a path exists, so a required audio field passes once
            // anything is recorded.
            validationValue = filePath.length() == 0 ? null : "1";
        }
        if (inView instanceof LocationTsk) {
            content = ((LocationTsk) inView).getText();
            validationValue = content.length() == 0 ? null : content;
        }
        // content is "1" or "0", but an unchecked box validates as null, so a required checkbox
        // must be ticked.
        if (inView instanceof CheckBox) {
            content = ((CheckBox) inView).isChecked() ? "1" : "0";
            validationValue = ((CheckBox) inView).isChecked() ? "1" : null;
        }
        if (inView instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) inView;
            int rid = radioGroup.getCheckedRadioButtonId();
            int child;
            if (isListItem) {
                // The checked button is found inside the registered layout, under the list field
                // in list mode and under the field's parent otherwise.
                child = radioGroup.indexOfChild(roots.get(String.valueOf(listFieldId)).findViewById(rid));
            } else {
                child = radioGroup.indexOfChild(roots.get(field_parent_id).findViewById(rid));
            }
            // A group with no checked button gives index -1 and turns off the database write, so
            // an unset radio group stores nothing.
            if (child > -1) {
                content = ((RadioButton) radioGroup.getChildAt(child)).getText().toString();
                validationValue = "1";
            } else {
                is_send_to_database = false;
            }
        }
        if (inView instanceof ImageViewTsk) {

            // In list mode the image is copied into data under postDetailId and the id is appended
            // to keys for the field, joined with "&&&" as for audio.
            if (isListItem) {
                if (listItemdata.containsKey(field_id)) {
                    filePath = listItemdata.get(field_id).getFile().getPath();
                    type = listItemdata.get(field_id).getType();
                    data.put(postDetailId, listItemdata.get(field_id));
                    String postDetailsKeys = "";
                    if (keys.containsKey(field_id)) {
                        postDetailsKeys = keys.get(field_id);
                        postDetailsKeys = postDetailsKeys + "&&&" + postDetailId;
                    } else {
                        postDetailsKeys = String.valueOf(postDetailId);
                    }
                    keys.put(field_id, postDetailsKeys);
                }
            } else {
                filePath = data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getFile().getPath() : "";
                type = data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getType() : 0;
            }
            content = filePath;
            validationValue = filePath.length() == 0 ? null : "1";
        }
        if (isListItem) {
            // setting title to main view
            if (field_id == titleFieldId) {
                ArrayList<LIstItemHeader> listItemHeaders = globalVariable.getListItemHeaders(listFieldId);
                listItemHeaders = LIstItemHeader.updateTitleHeader(listItemHeaders, listitemid, content);
                globalVariable.addListItemHeaders(listFieldId, listItemHeaders);
            }
            SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
            String date = format.format(Calendar.getInstance().getTime());
            newValuelist.add(new ListItemDetails(listitemid, content, filePath, field_id, field_option_id, postDetailId, is_grouped, field_parent_id, ds_id, type, date));
        } else if (!validation_only) {
            // we send only updated data to database that mean that fields which contains value only
            if (is_send_to_database) {
                // check if field is exist before
                PostDetail previousData = databaseHandler.getPostByField(field_id, header_id);
                String uid = null == previousData ? String.valueOf(UUID.randomUUID().getMostSignificantBits()) : previousData.getPostDetailId();
                String createdAt = null == previousData ? new SimpleDateFormat(PATTERN, Locale.getDefault()).format(Calendar.getInstance().getTime()) : previousData.getCreatedAt();
                PostDetail postDetail = new PostDetail(uid, header_id, field_id, field_option_id, String.valueOf(field_parent_id), content, filePath, is_grouped, ds_id, type, createdAt);
                jsonArray.put(addToBase(postDetail, true));
            }
            // The title field renames the post header even when is_send_to_database is false.
            if (field_id == titleFieldId) {
                databaseHandler.updateTitlePostHeader(content, header_id);
            }
        }
        return new TSKFieldVAlidator(String.valueOf(field_id), validationValue);
    }

    // validation-only variant used by the list item check
    private TSKFieldVAlidator getValueFromView(boolean validation_only, boolean isListItem, int is_grouped, View inView, int field_id, int listFieldId) {
        String validationValue = null;

        String content = "";
        if (inView instanceof Spinner) {
            Spinner spinner = (Spinner) inView;
            if (spinner.getSelectedItem() != null) {
                validationValue = ((datasourceOption) spinner.getSelectedItem()).getField_datasourceoption_id() == 0 ? null : ((datasourceOption) spinner.getSelectedItem()).getContent();
                content = validationValue;
            }
        }
        if (inView instanceof EditText) {
            content = ((EditText) inView).getText().toString();
            validationValue = content.length() == 0 ? null : content;
        }
        if (inView instanceof AudioTsk) {
            if (isListItem) {
                try {
                    content = listItemdata.get(field_id).getFile().getPath();
                    int type = listItemdata.get(field_id).getType();
                } catch (Exception e) {

                }
            } else {
                content = data.containsKey(String.valueOf(field_id)) && data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getFile().getPath() : "";
                int type = data.containsKey(String.valueOf(field_id)) && data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getType() : 0;
            }
            validationValue = content.length() == 0 ? null : "1";
        }
        if (inView instanceof LocationTsk) {
            content = ((LocationTsk) inView).getText();
            validationValue = content.length() == 0 ? null : content;
        }
        if (inView instanceof CheckBox) {
            content = ((CheckBox) inView).isChecked() ? "1" : "0";
            validationValue = ((CheckBox) inView).isChecked() ? "1" : null;
        }
        if (inView instanceof RadioGroup) {
            RadioGroup radioGroup = (RadioGroup) inView;
            int rid = radioGroup.getCheckedRadioButtonId();
            int child;
            if (isListItem) {
                child = radioGroup.indexOfChild(roots.get(String.valueOf(listFieldId)).findViewById(rid));
            } else {
                child = radioGroup.indexOfChild(roots.get(this.parentFieldId).findViewById(rid));
            }
            if (child > -1) {
                content = ((RadioButton) radioGroup.getChildAt(child)).getText().toString();
                validationValue = "1";
            }
        }
        if (inView instanceof ImageViewTsk) {
            if (isListItem) {
                if (listItemdata.containsKey(field_id)) {
                    content = listItemdata.get(field_id).getFile().getPath();
                    int type = listItemdata.get(field_id).getType();
                }
            } else {
                content = data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getFile().getPath() : "";
                int type = data.get(String.valueOf(field_id)) != null ? data.get(String.valueOf(field_id)).getType() : 0;
            }
            validationValue = content.length() == 0 ? null : "1";
        }
        return new TSKFieldVAlidator(String.valueOf(field_id), validationValue);
    }

    /**
     * Writes the post detail locally first, passing override through to the database handler, then
     * builds its JSON. post_detail_id and post_detail_temp_id both carry the local id, and pushWS
     * uses the temp id to match the server's reply to the local row.
     */
    private JSONObject addToBase(PostDetail postDetail, boolean override) {
        JSONObject postparam = new JSONObject();
        // store locally
        databaseHandler.addPostDetail(postDetail, override);
        try {
            postparam.put("post_detail_id", postDetail.getPostDetailId());
            postparam.put("post_detail_temp_id", postDetail.getPostDetailId());
            postparam.put("field_id", postDetail.getFieldId());
            postparam.put("field_option_id", postDetail.getFieldOptionId());
            postparam.put("value", postDetail.getValue() == null ? "" : postDetail.getValue());
            postparam.put("parent_field_id", postDetail.getFieldParentId());
            postparam.put("is_validation_overwrite", 0);
            postparam.put("synchronized_at", AppConfig.syncTime());
            postparam.put("is_grouped", postDetail.getIsGrouped());
            // A missing data source or the text "null" is sent as an empty string.
            postparam.put("datasource_id", null == postDetail.getDataSourceID() || postDetail.getDataSourceID().equals("null") ? "" : postDetail.getDataSourceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postparam;
    }

    /**
     * show dialog for saving
     */
    private void saveDialog() {
        // Yes saves without pushing. No closes without saving, unless a tracking session belongs
        // to this header, in which case the user is first asked whether to stop it.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        onsave(false);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // ask about the tracking started for this post
                        if (trackSharedPref.isTracked() && trackSharedPref.getTrackInfo().get("post_id").equals(String.valueOf(header_id))) {
                            continueTrackDialog();
                        } else {
                            DetailModuleActivity.this.killActivity();
                        }
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to save your data before leaving?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * In case user started tracking and click back
     */
    private void continueTrackDialog() {
        // Yes closes the screen and stops the static TrackTsk.track; since finish only schedules
        // the close, the stop still runs. No saves the post and keeps tracking bound to its
        // header.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DetailModuleActivity.this.killActivity();
                        TrackTsk.track.stop();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        onsave(false);
                        trackSharedPref.updateHeaderID(header_id);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have started the tracking, do you want to stop it?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    // Validation Module -- Continue Dialog
    private void validationDialog(boolean push, Boolean finish) {
        // Yes pushes anyway, or closes and, when finish is true, sets BaseActivity.finish so the
        // nested screens close too. No keeps the screen open for corrections.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (push) {
                            push();
                        } else {
                            if (finish) {
                                BaseActivity.finish = true;
                            }
                            killActivity();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("The form is not valid, are you sure you want to exit ?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    public void check(View w) {
    }

    /**
     * The system back key goes through the same save and validation flow as the toolbar back
     * button.
     */
    @Override
    public void onBackPressed() {
        onback();
    }

    /**
     * With foreground dispatch on, a discovered tag is delivered here while the screen is visible;
     * focus is cleared and the keyboard hidden before the tag is read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        root.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        intentHandler(intent);
    }

    /**
     * For NDEF or tech intents with a text/plain type and a non-null adapter, reads the tag with
     * NdefRead into nfcText and closes the dialog; any other type only shows a message.
     */
    private void intentHandler_old(Intent intent) {
        String action = intent.getAction();
        if (this.nfcAdapter != null && (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))) {
            if (MIMETYPE.equals(intent.getType())) {
                Tag nfc = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (null != nfcText) {
                    new NdefRead(this.root, nfcText).execute(Ndef.get(nfc));
                    nfcDialog.dismiss();
                }
            } else {
                AppConfig.setSnackBar(root, "Mime type error.");
            }
        }
    }

    /**
     * For any of the three NFC actions, copies the NDEF message parcelables into an array, or
     * passes null when the intent carries none, and hands them to buildTagViews.
     */
    private void intentHandler(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            NdefMessage[] messages = null;
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                messages = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    messages[i] = (NdefMessage) rawMsgs[i];
                }
            }
            buildTagViews(messages);
        }
    }

    /**
     * Decodes the first record of the first message as an NFC text record. Bit 7 of the status
     * byte picks UTF-16 over UTF-8, and the text follows the language code. For example the
     * payload 0x02 'e' 'n' 'H' 'i' is UTF-8 with a 2-byte language code, so the text is read from
     * offset 3 with length 2 and gives "Hi".
     */
    private void buildTagViews(NdefMessage[] msgs) {
        if (msgs != null && msgs.length != 0) {
            String text = "";
            if (msgs[0] == null || msgs[0].getRecords().length == 0) {
                return;
            }
            byte[] payload = msgs[0].getRecords()[0].getPayload();
            if (payload == null || payload.length == 0) {
                return;
            }
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            // low six bits hold the language code length
            int languageCodeLength = payload[0] & 0x3F;
            // A language code length past the end of the payload means the record cannot be read,
            // and it is ignored.
            if (languageCodeLength + 1 > payload.length) {
                return;
            }
            try {
                text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
            } catch (UnsupportedEncodingException e) {
                Log.e("UnsupportedEncoding", e.toString());
            }
            // The waiting dialog is closed once a tag is decoded, even when no field is waiting
            // for it.
            if (null != nfcDialog) {
                nfcDialog.dismiss();
            }
            // nfcText is the field whose NFC button was tapped last; the tag is written only when
            // that field is on this screen. If decoding throws, that field is set to an empty
            // string.
            if (null != nfcText && nfcText.getContext() == this) {
                nfcText.setText(text);
            }
        }
    }

    /**
     * Dispatch is switched off while the screen is hidden and switched back on in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Avoid issues when the activity goes in the background
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Shows the NFC waiting dialog, then passes the screen's current intent through intentHandler,
     * which acts only when that intent carries an NFC action. Tags scanned while the dialog is
     * open arrive through onNewIntent.
     */
    private void showNFCDialog() {
        nfcDialog = new Dialog(DetailModuleActivity.this);
        nfcDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nfcDialog.setCancelable(true);
        nfcDialog.setContentView(R.layout.nfc_dialog);
        nfcDialog.show();

        // When NFCTools reports no usable NFC a message is shown, but the dialog stays open until
        // the user cancels it.
        if (NFCTools.checkNFC(nfcAdapter)) {
            intentHandler(getIntent());
        } else {
            AppConfig.setSnackBar(root, "This device doesn't support NFC or it is disabled.");
        }
    }
}
