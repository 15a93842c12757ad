package com.syrezo.opk.tasker.chartBar.components;

/**
 * The chart's legend: each data set's colour and label, under the chart.
 */
public class Legend extends ComponentBase {
}
