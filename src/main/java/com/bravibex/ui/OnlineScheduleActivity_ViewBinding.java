/*
 * Looks up the five views of the online schedule layout and assigns them to
 * OnlineScheduleActivity's fields, failing if any id is missing or holds another view type. unbind
 * nulls the fields again and throws if it is called a second time.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class OnlineScheduleActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means the fields have already been released.
   */
  private OnlineScheduleActivity target;

  public OnlineScheduleActivity_ViewBinding(OnlineScheduleActivity target, View source) {
    this.target = target;

    target.mRecyclerViewTime = Utils.findRequiredViewAsType(source, R.id.recyclerTime, "field 'mRecyclerViewTime'", RecyclerView.class);
    target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mTxtDate'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerClasses, "field 'mRecyclerView'", RecyclerView.class);
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mActionBarToolbar'", Toolbar.class);
    // The empty-state text uses the platform id android.R.id.empty rather than an app id.
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mTxtEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    OnlineScheduleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerViewTime = null;
    target.mTxtDate = null;
    target.mRecyclerView = null;
    target.mActionBarToolbar = null;
    target.mTxtEmpty = null;
  }
}
