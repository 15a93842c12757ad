package com.syrezo.opk.tasker.chartBar;

/**
 * Turns an entry's value into the label drawn over its bar.
 */
public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
