/*
 * ButterKnife binding for PerformanceActivity: the constructor finds five required views in source
 * by id and stores each in the matching activity field. A view that is missing, or of the wrong
 * type, fails with an exception that names the field. unbind nulls those fields and the stored
 * target, so a second unbind throws.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class PerformanceActivity_ViewBinding implements Unbinder {
  private com.bravibex.ui.PerformanceActivity target;

  public PerformanceActivity_ViewBinding(com.bravibex.ui.PerformanceActivity target, View source) {
    this.target = target;

    // Each lookup casts the view to the given class; the quoted text only labels the error
    // message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerPreviousWork, "field 'mRecyclerView'", RecyclerView.class);
    target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.headerbar, "field 'mLayout'", LinearLayout.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTxtEmpty'", TextView.class);
    target.mImgHW = Utils.findRequiredViewAsType(source, R.id.image_no_record, "field 'mImgHW'", ImageView.class);
  }

  @Override
  public void unbind() {
    com.bravibex.ui.PerformanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mLayoutNoRecord = null;
    target.mLayout = null;
    target.mTxtEmpty = null;
    target.mImgHW = null;
  }
}
