package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.view.View;

/**
 * This behaves exactly as EditTextTsk and only passes its arguments through.
 */
public class NFCTsk extends EditTextTsk {
    public NFCTsk(Activity context,String hint,Boolean isActive,int fieldoption_id,View view) {
        super(context,hint,isActive,fieldoption_id,view);


    }

}
