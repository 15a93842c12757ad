package com.syrezo.opk.tasker.chartBar;

/**
 * One bar: centred on x, as high as y.
 */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
