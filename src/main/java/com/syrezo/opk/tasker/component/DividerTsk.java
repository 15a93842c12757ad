package com.syrezo.opk.tasker.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Thin separator line in the given colour. It keeps its label for DetailModuleActivity, which shows
 * it as the title of the card around the next field.
 */
public class DividerTsk extends View {
    private final String text;

    public DividerTsk(Context context, int color, String text) {
        super(context);
        this.text = text;
        setBackgroundColor(color);
        int height = Math.max(1, (int) getResources().getDisplayMetrics().density);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public String getText() {
        return text;
    }
}
