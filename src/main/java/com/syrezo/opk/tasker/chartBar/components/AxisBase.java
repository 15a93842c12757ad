/*
 * Stores the settings BarChart reads from an axis when it draws: the range floor and ceiling, the
 * label step, the label formatter and two drawing switches. BarChart's drawing uses the left axis'
 * range and the x axis' step, label switch and formatter; it does not read the grid-line switch.
 */
package com.syrezo.opk.tasker.chartBar.components;

import com.syrezo.opk.tasker.chartBar.IAxisValueFormatter;

/**
 * An axis: its range, the step between labels (granularity), whether its labels and grid lines
 * are drawn, and how a position becomes a label. An unset maximum follows the data.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    /**
     * This is the distance between x labels, and BarChart uses 1 when it is zero or negative. With
     * entries at 0 to 4 and step 1, the range -0.5 to 4.5 gets labels at 0, 1, 2, 3 and 4.
     */
    private float granularity = 1f;
    /**
     * The bottom of the scale is the smaller of this and the lowest entry, so the default 0 keeps
     * bars rising from zero unless the data go below it.
     */
    private float axisMinimum = 0f;
    /**
     * NaN means unset, and the top is then the highest entry; otherwise it is the larger of the
     * two, so a maximum of 100 with data up to 40 scales to 100.
     */
    private float axisMaximum = Float.NaN;
    /**
     * The cast truncates toward zero, so 2.5 is labelled 2 and -0.5 is labelled 0.
     */
    private IAxisValueFormatter valueFormatter = (value, axis) -> String.valueOf((int) value);

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
