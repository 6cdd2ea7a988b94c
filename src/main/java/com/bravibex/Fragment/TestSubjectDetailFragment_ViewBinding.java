/*
 * Implements ButterKnife's Unbinder for TestSubjectDetailFragment. The constructor looks up the
 * three no-record views in the given root by id and stores them in the fragment's fields.
 * Utils.findRequiredViewAsType fails if a view is missing or of another type. unbind clears the
 * fields again.
 */
package com.bravibex.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class TestSubjectDetailFragment_ViewBinding implements Unbinder
{
  private TestSubjectDetailFragment target;

  public TestSubjectDetailFragment_ViewBinding(TestSubjectDetailFragment target, View source) {
    this.target = target;

    target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    target.mImgHW = Utils.findRequiredViewAsType(source, R.id.image_no_record, "field 'mImgHW'", ImageView.class);
    target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mTxtEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    TestSubjectDetailFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutNoRecord = null;
    target.mImgHW = null;
    target.mTxtEmpty = null;
  }
}
