package com.syrezo.opk.tasker.chartBar.components;

/**
 * The chart's legend switch; BarChart draws no legend.
 */
public class Legend extends ComponentBase {
}
