/*
 * Stand-in for MPAndroidChart's LineDataSet, which is not served here: one labelled line of a
 * LineChart (see charts/LineChart.java), its points kept so that a run can read them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    public final List<Entry> entries;
    public final String label;

    public LineDataSet(List<Entry> entries, String label) {
        // Null stays null; MPAndroidChart makes it empty.
        this.entries = entries;
        this.label = label;
    }
}
