/*
 * Radio group with one button per data source option, laid out at full width, and the button
 * matching the stored value checked.
 */
package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrezo.opk.tasker.model.datasourceOption;

import java.util.ArrayList;

public class RadioGroupTsk extends RadioGroup {
    public RadioGroupTsk(Context context, ArrayList<datasourceOption> options,String value) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(context);
            button.setText(options.get(i).getContent());
            // Button ids are the option ids, so the group's checked id names the chosen option.
            button.setId(options.get(i).getField_datasourceoption_id());
            addView(button);
            // Matching is exact on content. If several options match, the last one stays checked,
            // because the group unchecks the earlier button.
            if (value.equals(options.get(i).getContent())){
                button.setChecked(true);
            }
        }



    }
}
