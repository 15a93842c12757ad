package com.syrezo.opk.tasker.chartBar.components;

/**
 * The chart's description text; BarChart does not draw it.
 */
public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
