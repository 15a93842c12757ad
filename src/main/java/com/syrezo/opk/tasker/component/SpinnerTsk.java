package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import com.syrezo.opk.tasker.adapter.ListAdapter;
import com.syrezo.opk.tasker.model.DatabaseHandler;
import com.syrezo.opk.tasker.model.Field;
import com.syrezo.opk.tasker.model.datasourceOption;

import java.util.ArrayList;

public class SpinnerTsk extends AppCompatSpinner {

    public SpinnerTsk(Context context, int option_id, DatabaseHandler database, Field field) {
        super(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutparams);

        // The placeholder is inserted into the list returned by the database, which shifts every
        // real option down one position.
        ArrayList<datasourceOption> datasourceOption = (ArrayList<com.syrezo.opk.tasker.model.datasourceOption>) database.getAllDataSourceByID(field.getDatasource_id());

        // The placeholder has option id 0.
        datasourceOption.add(0, new com.syrezo.opk.tasker.model.datasourceOption(field.getField_id(), field.getModule_id(), 0, 0, 0, "Choose a value", 0));
        int selected = 0;
        int count = 0;
        for (com.syrezo.opk.tasker.model.datasourceOption temp : datasourceOption
        ) {
            // When several options match, the last one wins. When none match, selection stays at
            // 0, the placeholder.
            if (temp.getField_datasourceoption_id() == option_id) {
                selected = count;
            }
            count++;
        }

        ListAdapter listAdapter = new ListAdapter(context, 0, datasourceOption,false);

        setAdapter(listAdapter);
        setSelection(selected);

    }


}
