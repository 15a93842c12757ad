package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrezo.opk.tasker.model.datasourceOption;

import java.util.ArrayList;

/**
 * Each button's id is its option id, so the group's checked id identifies the chosen option.
 */
public class RadioGroupTsk extends RadioGroup {
    public RadioGroupTsk(Context context, ArrayList<datasourceOption> datasourceOption,String value) {
        super(context);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutparams);
        for (int i = 0; i < datasourceOption.size(); i++) {
            RadioButton temp = new RadioButton(context);
            temp.setText(datasourceOption.get(i).getContent());
            temp.setId(datasourceOption.get(i).getField_datasourceoption_id());
            addView(temp);
            // The preset is matched on exact content text, and value must be non-null. If several
            // options match, the last one stays checked, because each button is added to the group
            // before it is checked.
            if (value.equals(datasourceOption.get(i).getContent())){
                temp.setChecked(true);
            }
        }



    }
}
