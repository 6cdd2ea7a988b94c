/*
 * ButterKnife binding for PerformanceTabActivity: it finds the pager, chart and tab layout by id
 * and assigns them to the activity's fields. It also routes clicks on imgBack to the activity's
 * onClick through a debouncing listener. unbind nulls the three fields and then removes that
 * listener through the kept imgBackView; a second unbind throws.
 */
package com.bravibex.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravibex.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;

public class PerformanceTabActivity_ViewBinding implements Unbinder {
  private com.bravibex.ui.PerformanceTabActivity target;

  /**
   * Kept only so unbind can detach the click listener, since the activity has no field for this
   * view.
   */
  private View imgBackView;

  public PerformanceTabActivity_ViewBinding(com.bravibex.ui.PerformanceTabActivity target,
      View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgBack, "method 'onClick'");
    imgBackView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has already passed
    // on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    com.bravibex.ui.PerformanceTabActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.mChart = null;
    target.tabLayout = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
