/*
 * Stand-in for MPAndroidChart's LineChart, which is not served here: PerformanceTabActivity
 * inflates and binds it, then hides it; nothing else is called, so it is a plain View.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
