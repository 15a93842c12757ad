/*
 * Text view showing the given content, at full width of a LinearLayout parent and as tall as its
 * text.
 */
package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewTsk extends AppCompatTextView {
    public TextViewTsk(Context context, String content) {
        super(context);

        setText(content);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
