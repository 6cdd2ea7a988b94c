/*
 * Stand-in for MPAndroidChart's LineData, which is not served here: the data sets of a LineChart
 * (see charts/LineChart.java), kept so that a run can read them.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {

    public final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        // Fixed-size list; MPAndroidChart's is growable.
        this.dataSets = Arrays.asList(dataSets);
    }
}
