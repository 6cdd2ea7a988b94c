/*
 * Finds the two views of BusTrackingActivity by id in the given root view and stores them in its
 * fields; unbind nulls both fields and the target.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class BusTrackingActivity_ViewBinding implements Unbinder {
  private BusTrackingActivity target;

  public BusTrackingActivity_ViewBinding(BusTrackingActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a TextView. The quoted text names the field in
    // that error.
    target.mTxtBusNumber = Utils.findRequiredViewAsType(source, R.id.txt_bus_number, "field 'mTxtBusNumber'", TextView.class);
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mActionBarToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    BusTrackingActivity target = this.target;
    // The target is nulled on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtBusNumber = null;
    target.mActionBarToolbar = null;
  }
}
