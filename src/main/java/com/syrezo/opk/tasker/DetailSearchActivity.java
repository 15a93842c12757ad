/*
 * Shows a list of key/value extras through ExtraAdapter. The list comes either from the intent, as
 * RemoteRequestApi sends it, or from the database for a datasource option passed in the intent.
 * Toolbar and title colours come from stored preferences, and the check button closes the screen
 * after setting static fields on the list screens.
 */
package com.syrezo.opk.tasker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syrezo.opk.tasker.adapter.ExtraAdapter;
import com.syrezo.opk.tasker.component.ListMultiSelectActivity;
import com.syrezo.opk.tasker.component.ListSearchActivity;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.datasourceOption;
import com.syrezo.opk.tasker.model.datasourceextra;
import com.syrezo.opk.tasker.utils.PreferencesManger;

import java.util.ArrayList;

public class DetailSearchActivity extends BaseActivity {

    private datasourceOption fieldOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_search);
        PreferencesManger preference = new PreferencesManger(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Color.parseColor throws on a missing or malformed colour, so the stored appbar colours
        // must be valid colour strings.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preference.getAppbar_background())));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(preference.getAppbar_background())));
        ((TextView)findViewById(R.id.title)).setTextColor(Color.parseColor(preference.getAppbar_foreground()));
        ((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ArrayList<datasourceextra> list;
        ListView listView = findViewById(R.id.container);
        // An intent that carries the list directly hides the check button and leaves fieldOption
        // null.
        if (getIntent().hasExtra("fieldOptionExtras")) {
            findViewById(R.id.check).setVisibility(View.GONE);
            list = (ArrayList<datasourceextra>) getIntent().getSerializableExtra("fieldOptionExtras");
        } else {
            databaseHandler = DatabaseHandler.getInstance(this);
            // This branch needs a fieldOption extra; its datasource option id selects the extras
            // from the database.
            fieldOption = (datasourceOption) getIntent().getExtras().getSerializable("fieldOption");
            list  = (ArrayList<datasourceextra>)databaseHandler.getAllExtraByOPTION(fieldOption.getField_datasourceoption_id());
        }
        listView.setAdapter(new ExtraAdapter(this, list));
    }

    public void onback(View view) {
        onBackPressed();
    }

    /**
     * An "isMultiSelect" extra passes its int to ListMultiSelectActivity.performClick. Otherwise
     * the option's content goes to DetailModuleActivity.searchList, which needs the fieldOption
     * set only by the database branch of onCreate.
     */
    public void check(View view) {
        if (getIntent().hasExtra("isMultiSelect"))
            ListMultiSelectActivity.performClick(getIntent().getIntExtra("isMultiSelect", 0));
        else {
            ListSearchActivity.finish = true;
            DetailModuleActivity.searchList = fieldOption.getContent();
        }
        finish();
    }
}
