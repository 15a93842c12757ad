package com.syrezo.opk.tasker.chartBar;

/**
 * One point of a chart: x is its position on the x axis, y its value.
 */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
