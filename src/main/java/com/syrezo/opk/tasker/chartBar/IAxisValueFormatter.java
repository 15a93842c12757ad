package com.syrezo.opk.tasker.chartBar;

import com.syrezo.opk.tasker.chartBar.components.AxisBase;

/**
 * Turns a position on an axis into the label drawn there.
 */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
