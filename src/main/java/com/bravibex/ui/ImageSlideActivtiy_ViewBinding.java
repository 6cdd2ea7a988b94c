/*
 * Binds ImageSlideActivtiy's toolbar, pager and indicator fields to views found by id;
 * findRequiredViewAsType fails when a view is missing or has another type. unbind sets the same
 * three fields to null.
 */
package com.bravibex.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;
import com.bravibex.utils.CirclePageIndicator;

public class ImageSlideActivtiy_ViewBinding implements Unbinder {
  private ImageSlideActivtiy target;

  public ImageSlideActivtiy_ViewBinding(ImageSlideActivtiy target, View source) {
    this.target = target;

    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.myPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'myPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    ImageSlideActivtiy target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.myPager = null;
    target.mIndicator = null;
  }
}
