package com.syrezo.opk.tasker.chartBar;

import android.graphics.RectF;

/**
 * The area of the chart view the bars are drawn in, once offsets and labels are taken off.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }

    void setContentRect(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }
}
