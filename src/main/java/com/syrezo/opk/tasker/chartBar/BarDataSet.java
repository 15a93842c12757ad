/*
 * Holds one series for BarChart: its entries, a label, the bar colour, and how the value over each
 * bar is coloured, sized and formatted. BarChart reads these fields each time it draws, and the
 * setters do not redraw, so a change shows on the chart's next draw.
 */
package com.syrezo.opk.tasker.chartBar;

import android.graphics.Color;

import java.util.List;

/**
 * A series of bars with their colour and the look of their value labels. Text sizes are in dp.
 */
public class BarDataSet {
    /**
     * Kept as the list given, not copied, so entries added to that list later are drawn too.
     */
    private final List<BarEntry> entries;
    private final String label;
    private int color = Color.rgb(64, 137, 255);
    private int valueTextColor = Color.BLACK;
    /**
     * BarChart multiplies this by the screen density, and reserves the tallest set's label height
     * above the bars.
     */
    private float valueTextSize = 10f;
    /**
     * The default label is the float's plain text, e.g. 12.0 for a value of 12; the entry, set
     * index and view port are ignored.
     */
    private IValueFormatter valueFormatter = (value, entry, dataSetIndex, viewPortHandler) -> String.valueOf(value);

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
