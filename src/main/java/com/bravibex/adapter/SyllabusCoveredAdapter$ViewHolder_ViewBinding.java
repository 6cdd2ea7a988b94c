/*
 * Looks up the title text of one syllabus row by id and stores it on the given holder. `unbind`
 * sets it back to null and throws if called again.
 */
package com.bravibex.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class SyllabusCoveredAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once `unbind` has run; a later call to `unbind` is rejected.
   */
  private SyllabusCoveredAdapter.ViewHolder target;

  public SyllabusCoveredAdapter$ViewHolder_ViewBinding(
      SyllabusCoveredAdapter.ViewHolder target, View source) {
    this.target = target;

    // Binding throws at once if the row layout has no `txt_syllabus_title`.
    target.name = Utils.findRequiredViewAsType(source, R.id.txt_syllabus_title, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    SyllabusCoveredAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
