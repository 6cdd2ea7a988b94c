/*
 * Builds a line chart directly from the fragment arguments. The JSON array under EXTRA_RESULTS is
 * walked once, each usable mark becomes a point whose x is the element's index, and the subject
 * extra labels the one data set. Nothing is kept between calls, so the chart is rebuilt every time
 * the view is created.
 */
package com.bravibex.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.ui.fragment.BackPressListener;

import com.bravibex.R;
import com.bravibex.utils.AppUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart tab of PerformanceTabActivity: the results handed in as a line of one point per test,
 * in their order; the student's marks for one student's tests, else the class's average marks. A
 * test the student was absent from (-1) or that has no marks yet gives no point.
 */
public class CopyOfTestDetailFragment extends BackPressListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LineChart chart = (LineChart) inflater.inflate(R.layout.fragment_test_chart, container, false);
        // The arguments bundle is a precondition here, since it is read without a null check.
        JsonArray tests = AppUtils.parseJsonArray(getArguments().getString(AppUtils.EXTRA_RESULTS));
        List<Entry> points = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            JsonObject test = tests.get(i).getAsJsonObject();
            // ObtainedMarks wins whenever the key is present, even when its value is JSON null.
            // The class-average key is used only when ObtainedMarks is absent.
            JsonElement marks = test.has("ObtainedMarks") ? test.get("ObtainedMarks") : test.get("AvgMarksObtained");
            // The check compares as a double, so a stored -1 and a stored -1.0 are both dropped.
            if (marks != null && !marks.isJsonNull() && marks.getAsDouble() != -1.0) {
                // X is the array index, not a count of plotted points, so a skipped test leaves a
                // gap: with test 1 absent, the points sit at x 0 and x 2.
                points.add(new Entry(i, marks.getAsFloat()));
            }
        }
        chart.setData(new LineData(new LineDataSet(points, getArguments().getString("BraviBex.intent.extra.SUBJECT"))));
        chart.invalidate();
        return chart;
    }
}
