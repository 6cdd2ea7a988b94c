/*
 * Binds HomeworkTabActivity's tabLayout, viewPager and mPager fields to their views by id;
 * findRequiredViewAsType fails when a view is missing or has the wrong type. unbind sets the same
 * three fields back to null.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;
import com.google.android.material.tabs.TabLayout;

public class HomeworkTabActivity_ViewBinding implements Unbinder {
  private HomeworkTabActivity target;

  public HomeworkTabActivity_ViewBinding(HomeworkTabActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.mPager =  Utils.findRequiredViewAsType(source, R.id.pagerNew, "field 'mPager'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeworkTabActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.mPager = null;
  }
}
