/*
 * Stand-in for MPAndroidChart's Entry, which is not served here: one point of a LineChart's line
 * (see charts/LineChart.java).
 */
package com.github.mikephil.charting.data;

public class Entry {

    public final float x;
    public final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
