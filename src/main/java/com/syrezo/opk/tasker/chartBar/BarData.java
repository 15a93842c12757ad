package com.syrezo.opk.tasker.chartBar;

import java.util.Arrays;
import java.util.List;

/**
 * What a BarChart shows: its data sets and the bar width, in x-axis units (1 is the whole gap
 * between two neighbouring x values).
 */
public class BarData {
    private final List<BarDataSet> dataSets;
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }
}
