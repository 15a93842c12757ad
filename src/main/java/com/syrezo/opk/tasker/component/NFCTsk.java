/*
 * EditTextTsk under another type name; the constructor passes all five arguments to it unchanged.
 */
package com.syrezo.opk.tasker.component;

import android.app.Activity;
import android.view.View;

public class NFCTsk extends EditTextTsk {
    public NFCTsk(Activity context,String text,Boolean isActive,int fieldId,View rootView) {
        super(context,text,isActive,fieldId,rootView);


    }

}
