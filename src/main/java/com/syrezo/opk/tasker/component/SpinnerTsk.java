/*
 * Full-width spinner over a field's data source options, headed by a "Choose a value" placeholder
 * and opened on a stored option.
 */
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

    public SpinnerTsk(Context context, int selectedOptionId, DatabaseHandler database, Field field) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ArrayList<datasourceOption> options = (ArrayList<datasourceOption>) database.getAllDataSourceByID(field.getDatasource_id());

        // The placeholder moves every real option down one position.
        options.add(0, new datasourceOption(field.getField_id(), field.getModule_id(), 0, 0, 0, "Choose a value", 0));
        int selected = 0;
        int position = 0;
        // selected becomes the position of the last option whose id equals selectedOptionId. With
        // ids 4 and 8 and selectedOptionId 8, that is 2. With no match it stays 0, the
        // placeholder.
        for (datasourceOption option : options) {
            if (option.getField_datasourceoption_id() == selectedOptionId) {
                selected = position;
            }
            position++;
        }

        setAdapter(new ListAdapter(context, 0, options,false));
        setSelection(selected);

    }


}
