package com.syrezo.opk.tasker.chartBar.components;

/**
 * A vertical axis. The left one gives the range the bars are scaled to; no y labels or grid lines
 * are drawn.
 */
public class YAxis extends AxisBase {
}
