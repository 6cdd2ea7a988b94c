/*
 * Looks up the title text and the copy and menu icons of one study link row by id and stores them
 * on the given holder. `unbind` sets them back to null and throws if called a second time.
 */
package com.bravibex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class StudyLinksAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by `unbind` to mark the bindings as cleared.
   */
  private StudyLinksAdapter.ViewHolder target;

  public StudyLinksAdapter$ViewHolder_ViewBinding(StudyLinksAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws while binding if the layout lacks any of these ids.
    target.title = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'title'", TextView.class);
    target.mImgCopy = Utils.findRequiredViewAsType(source, R.id.imgCopy, "field 'mImgCopy'", ImageView.class);
    target.mImgMenu = Utils.findRequiredViewAsType(source, R.id.imgMenu, "field 'mImgMenu'", ImageView.class);
  }

  @Override
  public void unbind() {
    StudyLinksAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.mImgCopy = null;
    target.mImgMenu = null;
  }
}
