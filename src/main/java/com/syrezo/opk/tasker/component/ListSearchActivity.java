/*
 * Activity that lists the options of a field's data source, lets the user narrow them with a
 * search box, and opens a detail screen for a tapped option. onCreate loads the options from the
 * database and, for a to-do list, may rebuild item headers and details in listItemDetails from
 * saved posts. The spinner then picks all options, those with details, or those without.
 * updateFilteredList chooses that subset, updateView puts it in a fresh adapter, and the search
 * text filters inside that adapter. onStart repeats these steps each time the activity becomes
 * visible, since onCreate runs only once.
 */
package com.syrezo.opk.tasker.component;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.DetailModuleActivity;
import com.syrezo.opk.tasker.DetailSearchActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.adapter.CustomSpinnerAdapter;
import com.syrezo.opk.tasker.adapter.ListAdapter;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.LIstItemHeader;
import com.syrezo.opk.tasker.model.ListItemDetails;
import com.syrezo.opk.tasker.model.PostDetail;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.utils.GlobalVariable;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ListSearchActivity extends BaseActivity {
    private ListAdapter listAdapter;
    private ListView container;
    private SearchView searchView;
    private Field field;
    private GlobalVariable globalVariable;
    /**
     * Static flag read in onStart: when true, the activity closes itself as soon as it becomes
     * visible. Being static, one setting reaches whichever instance starts next.
     */
    public static Boolean finish;
    private ArrayList<datasourceOption> fieldOptions;
    /**
     * Set from the "istodolist" extra; it turns on the filter spinner, the header rebuild and the
     * DetailModuleActivity route on tap.
     */
    private Boolean isTodoList;
    /**
     * Spinner position: 0 shows all options, 1 those with details, 2 those without; it starts at
     * 0.
     */
    private int todoFilterPosition;
    /**
     * At position 0 this is the same list object as fieldOptions; the other positions build a new
     * list.
     */
    private ArrayList<datasourceOption> filteredFieldOptions;

    @Override
    protected void onStart() {
        super.onStart();
        // The to-do subset is worked out again from listItemDetails as it stands now.
        if (isTodoList) {
            updateFilteredList();
        }
        updateView(filteredFieldOptions);
        // The new adapter is filtered again by the query the search box still shows.
        listAdapter.getFilter().filter(searchView.getQuery());
        if (finish){
            finish();
        }

    }

    /**
     * Each call builds a new adapter, so any text filter on the old adapter is lost; callers
     * either filter again or clear the query.
     */
    void updateView(ArrayList<datasourceOption> options) {

        listAdapter = new ListAdapter(getApplicationContext(), 0, options, isTodoList);
        container.setAdapter(listAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_search);
        PreferencesManger preferencesManger = new PreferencesManger(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preferencesManger.getAppbar_background())));
        ((TextView) findViewById(R.id.title)).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        Spinner spinner = findViewById(R.id.spinner_nav);
        searchView = findViewById(R.id.search);
        // Expanded and not iconified so the text field shows at once; clearFocus then stops the
        // keyboard from opening on entry.
        searchView.setActivated(true);
        searchView.setQueryHint("Type your keyword here");
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.clearFocus();
        // Icons and text inside the SearchView are found by their support-library ids and tinted
        // white.
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setColorFilter(Color.WHITE);
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(Color.WHITE);
        EditText searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(Color.WHITE);
        spinner.getBackground().setColorFilter(Color.parseColor(preferencesManger.getModule_content_foreground()), PorterDuff.Mode.SRC_ATOP);
        CustomSpinnerAdapter filterAdapter = new CustomSpinnerAdapter(this, getResources().getStringArray(R.array.todo), preferencesManger.getModule_content_foreground(), preferencesManger.getModule_content_background());
        spinner.setAdapter(filterAdapter);
        // This listener is attached before field, isTodoList and fieldOptions are assigned below.
        // It only reads them once a selection is delivered, which happens after onCreate has
        // returned.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Passing false clears the text without a submit, and the adapter built below
                // starts unfiltered, so the box and the list agree.
                searchView.setQuery("", false);
                searchView.clearFocus();
                todoFilterPosition = position;
                updateFilteredList();
                updateView(filteredFieldOptions);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The "field" extra is required: its data source id is read on the next lines.
        field = (Field) getIntent().getSerializableExtra("field");
        isTodoList = getIntent().getBooleanExtra("istodolist", false);
        DatabaseHandler database = DatabaseHandler.getInstance(this);
        // Both names refer to one list until a filter position other than 0 replaces
        // filteredFieldOptions.
        filteredFieldOptions = fieldOptions = (ArrayList<datasourceOption>) database.getAllDataSourceByID(field.getDatasource_id());
        container = findViewById(R.id.list);
        globalVariable = new GlobalVariable(this);
        if (isTodoList) {
            spinner.setVisibility(View.VISIBLE);
            // Headers are rebuilt only when a post header id came with the intent and none are
            // stored for this field yet, so returning here does not add them twice.
            if (getIntent().hasExtra("header_id")&&globalVariable.getListItemHeaders(field.getField_id()).isEmpty()) {
                // Read as an int with default 0 and widened to long for the database queries.
                long postHeaderId = getIntent().getIntExtra("header_id", 0);
                for (int i = 0; i < fieldOptions.size(); i++) {
                    int fieldOptionId = fieldOptions.get(i).getField_datasourceoption_id();
                    PostDetail postDetail = database.getPostByParentAndOptionAndFieldId(fieldOptionId, postHeaderId, field.getField_id());
                    // Options with no saved post detail get no header and no listItemDetails
                    // entry, so filter position 2 lists them.
                    if (postDetail != null) {

                        String headerId = postDetail.getPostDetailId();
                        LIstItemHeader.addHeader(globalVariable,field.getField_id(),String.valueOf(fieldOptionId),postDetail.getCreatedAt());

                        // The children are the post details whose parent is this detail's id,
                        // within the same post header.
                        ArrayList<PostDetail> children = (ArrayList<PostDetail>) database.getPostByParent(Long.valueOf(headerId), postDetail.getPostHeaderId());
                        ArrayList<ListItemDetails> details = new ArrayList<>();
                        String currentDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
                        // The first entry stands for the option's own post detail: empty value and
                        // file path, 0 where children pass 1, and the current time as
                        // day/month/year with 24-hour time. Each child follows, with this detail's
                        // id as parent.
                        details.add(new ListItemDetails(String.valueOf(fieldOptionId), "", "", postDetail.getFieldId(), fieldOptionId, headerId, 0, postDetail.getFieldParentId(), postDetail.getDataSourceID(),0,currentDate));
                        for (PostDetail child : children) {
                            details.add(new ListItemDetails(String.valueOf(fieldOptionId), child.getValue(), child.getFilePath(), child.getFieldId(), child.getFieldOptionId(), child.getPostDetailId().toString(), 1, headerId, child.getDataSourceID(), child.getFileType(),child.getCreatedAt()));
                        }

                        // The key is the option id as a string, which is the same key
                        // updateFilteredList tests with containsKey.
                        listItemDetails.put(String.valueOf(fieldOptionId), details);
                    }

                }

            }

        } else {
            spinner.setVisibility(View.GONE);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false keeps the SearchView's default handling; the filter runs on each
                // keystroke as well as on submit.
                listAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listAdapter.getFilter().filter(newText);
                return false;
            }
        });
        container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's filtered items, so the option is taken from
                // the adapter, not from fieldOptions.
                datasourceOption option = listAdapter.getItem(position);
                if (isTodoList) {
                    Intent intent = new Intent(getApplicationContext(), DetailModuleActivity.class);
                    // listItemdata is replaced with an empty map before each to-do detail screen
                    // opens.
                    listItemdata = new HashMap<>();
                    ArrayList<LIstItemHeader> headers = globalVariable.getListItemHeaders(field.getField_id());
                    String isItemList = "";
                    // isItemList ends as the header id equal to this option's id, or as an empty
                    // string when no header matches.
                    for (LIstItemHeader header: headers) {
                        if (header.getListItemHeaderID().equals(String.valueOf(option.getField_datasourceoption_id()))){
                            isItemList = header.getListItemHeaderID();
                        }
                    }
                    intent.putExtra("isitemlist", isItemList);
                    intent.putExtra("cms_fields", getIntent().getSerializableExtra("cms_fields"));
                    intent.putExtra("parentFieldId", getIntent().getIntExtra("parentFieldId", 0));
                    intent.putExtra("title", option.getContent());
                    intent.putExtra("module_id", getIntent().getIntExtra("module_id", 0));
                    intent.putExtra("field", field);
                    intent.putExtra("fieldOption", option);
                    // header_id is passed on only when this activity received one.
                    if (getIntent().hasExtra("header_id")){
                        intent.putExtra("header_id", getIntent().getIntExtra("header_id", 0));
                    }
                    startActivity(intent);


                } else {
                    Intent intent = new Intent(getApplicationContext(), DetailSearchActivity.class);
                    intent.putExtra("title", option.getContent());
                    intent.putExtra("fieldOption", option);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Membership is tested by the option id as a string. With options 5, 7 and 9 and details only
     * under "7", position 1 gives [7] and position 2 gives [5, 9]. Any other position leaves the
     * previous list unchanged.
     */
    private void updateFilteredList() {
        if (todoFilterPosition == 0) {
            filteredFieldOptions = fieldOptions;
        } else if (todoFilterPosition == 1) {
            filteredFieldOptions=new ArrayList<>();
            for (datasourceOption fieldOption : fieldOptions) {
                if ( listItemDetails.containsKey(String.valueOf(fieldOption.getField_datasourceoption_id()))) {
                    filteredFieldOptions.add(fieldOption);
                }
            }


        } else if (todoFilterPosition== 2) {
            filteredFieldOptions=new ArrayList<>();
            for (datasourceOption fieldOption : fieldOptions) {
                if (! listItemDetails.containsKey(String.valueOf(fieldOption.getField_datasourceoption_id()))) {
                    filteredFieldOptions.add(fieldOption);
                }
            }

        }
    }

    /**
     * onback and onCheck both just go back; their View argument is unused.
     */
    public void onback(View view) {
        onBackPressed();
    }

    public void onCheck(View view) {
        onBackPressed();
    }
}
