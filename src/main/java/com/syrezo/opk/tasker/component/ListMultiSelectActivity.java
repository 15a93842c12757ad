/*
 * Lets the user pick several options of a field's data source and stores the chosen option ids in
 * the inherited multiSelectItems map under the field id. onCreate loads the options and, when
 * editing, seeds multiSelectItems from the saved post before building an adapter for the field.
 * Check state lives in the static checkBoxState array. The static performClick flips it and
 * refreshes the current screen through the static listAdapter. The back button, back icon and
 * check icon all go through onback(), which turns the checked positions into option ids before
 * finishing.
 */
package com.syrezo.opk.tasker.component;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syrezo.opk.tasker.BaseActivity;
import com.syrezo.opk.tasker.DetailSearchActivity;
import com.syrezo.opk.tasker.R;
import com.syrezo.opk.tasker.adapter.ListMultiSelectAdapter;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.PostDetail;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.ArrayList;

public class ListMultiSelectActivity extends BaseActivity {
    /**
     * Indexed like datasourceOptions: entry i tells whether option i is checked. It is static, so
     * all instances share it.
     */
    public static boolean[] checkBoxState;
    private ListView container;
    private Field field;
    private ArrayList<datasourceOption> datasourceOptions;
    private DatabaseHandler databaseHandler;
    /**
     * Static so that performClick can refresh the list without an activity reference; setList
     * replaces it on each create.
     */
    public static ListMultiSelectAdapter listAdapter ;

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
        ((TextView)findViewById(R.id.title)).setTextColor(Color.parseColor(preferencesManger.getAppbar_foreground()));

        field = ((Field)getIntent().getSerializableExtra("field"));
        ((TextView)findViewById(R.id.title)).setText(field.getLabel());


        databaseHandler = DatabaseHandler.getInstance(this);
        datasourceOptions = (ArrayList<datasourceOption>)databaseHandler.getAllDataSourceByID(field.getDatasource_id());

        findViewById(R.id.search).setVisibility(View.GONE);

        container = findViewById(R.id.list);

        container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Open the detail search for the clicked option
                datasourceOption clickedOption = (datasourceOption) parent.getItemAtPosition(position);
                Intent searchIntent = new Intent(getApplicationContext(), DetailSearchActivity.class);
                searchIntent.putExtra("title", clickedOption.getContent());
                searchIntent.putExtra("fieldOption", clickedOption);
                // isMultiSelect carries the row position, not a boolean.
                searchIntent.putExtra("isMultiSelect", position);
                startActivity(searchIntent);
            }
        });

        // Seeds the saved option ids from the database only when editing and multiSelectItems
        // holds no entry for this field yet.
        if(getIntent().hasExtra("header_id") && !multiSelectItems.containsKey(field.getField_id())){
            int headerId = getIntent().getIntExtra("header_id", 0);
            // Each saved detail row for this field adds its field option id, so multiSelectItems
            // starts with the choices already saved.
            ArrayList<PostDetail> savedDetails = (ArrayList<PostDetail>)databaseHandler.getPostByFielId(field.getField_id(), headerId);
            ArrayList<Integer> options = new ArrayList<>();
            for (PostDetail detail: savedDetails){
                options.add(detail.getFieldOptionId());
            }
            multiSelectItems.put(field.getField_id(), options);
            // setList runs in both branches, always after any seeding.
            setList();
        } else {
            setList();
        }
    }

    private void setList(){
        listAdapter = new ListMultiSelectAdapter(this, 0, datasourceOptions, field.getField_id());
        container.setAdapter(listAdapter);
    }

    public static void performClick(Integer position) {

        // position must be a valid index into checkBoxState.
        checkBoxState[position] = !checkBoxState[position];
        // Redraws the rows so they show the flipped state.
        listAdapter.notifyDataSetChanged();
    }

    public void onback(View view) {

        onback();
    }

    public void onback(){
        ArrayList<Integer> selected = new ArrayList<>();

        // Example: with states {true, false, true} the ids of options 0 and 2 are kept; any option
        // left unticked is dropped, even if it was seeded.
        for(int i=0;i<checkBoxState.length;i++)
            if(checkBoxState[i]) selected.add(datasourceOptions.get(i).getField_datasourceoption_id());

        // put replaces any earlier list for the field, so clearing every box stores an empty list
        // rather than removing the key.
        multiSelectItems.put(field.getField_id(), selected);
        finish();
    }

    /**
     * The system back button also saves the selection instead of only closing the screen.
     */
    @Override
    public void onBackPressed() {
        onback();
    }

    public void onCheck(View view) {
        onback();
    }
}
