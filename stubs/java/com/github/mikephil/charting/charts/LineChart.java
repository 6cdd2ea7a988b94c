/*
 * Stand-in for MPAndroidChart's LineChart, which is not served here: a plain View with only the
 * members that its callers call, under the names they call. PerformanceTabActivity inflates and
 * binds one, then hides it; CopyOfTestDetailFragment gives one its points. It draws nothing; it
 * keeps the data it is given so that a run can read them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {

    public LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores it; MPAndroidChart's setData also computes ranges and redraws.
     */
    public void setData(LineData data) {
        this.data = data;
    }
}
