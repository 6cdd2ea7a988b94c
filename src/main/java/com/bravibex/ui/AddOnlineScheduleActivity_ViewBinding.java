/*
 * Links AddOnlineScheduleActivity's @BindView fields to views found by id under source. It also
 * attaches a debounced listener to the two date texts and the save and cancel buttons, and each
 * listener forwards the tap to the activity's onClick. Those four views are kept here so unbind
 * can detach their listeners after nulling the activity's nine view fields. unbind throws if it
 * runs a second time.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravibex.R;

public class AddOnlineScheduleActivity_ViewBinding implements Unbinder {
  /**
   * unbind clears this field, so a null here means the bindings are already gone.
   */
  private AddOnlineScheduleActivity target;

  /**
   * Held only so unbind can remove the click listeners set in the constructor.
   */
  private View viewDateFrom;

  private View viewDateTill;

  private View viewSave;

  private View viewCancel;

  public AddOnlineScheduleActivity_ViewBinding(final AddOnlineScheduleActivity target, View source) {
    this.target = target;

    View view;
    // Plain fields are found and cast in one step, and a missing id or wrong widget type fails
    // with the quoted field description.
    target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mActionBarToolbar'", Toolbar.class);
    target.spnScheduleType = Utils.findRequiredViewAsType(source, R.id.spinScheduleType, "field 'spnScheduleType'", Spinner.class);
    target.mEdtTitle = Utils.findRequiredViewAsType(source, R.id.edtTitle, "field 'mEdtTitle'", EditText.class);
    target.mEdtLink = Utils.findRequiredViewAsType(source, R.id.edtLink, "field 'mEdtLink'", EditText.class);
    // Each clickable view is found, cast to its field type, remembered and given a listener; all
    // four forward to the same onClick, which switches on the view id.
    view = Utils.findRequiredView(source, R.id.txtDateFrom, "field 'mTxtDateFrom' and method 'onClick'");
    target.mTxtDateFrom = Utils.castView(view, R.id.txtDateFrom, "field 'mTxtDateFrom'", TextView.class);
    viewDateFrom = view;
    // The debouncing keeps repeated taps in quick succession from all being forwarded to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txtDateTill, "field 'mTxtDateTill' and method 'onClick'");
    target.mTxtDateTill = Utils.castView(view, R.id.txtDateTill, "field 'mTxtDateTill'", TextView.class);
    viewDateTill = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'onClick'");
    target.mBtnSave = Utils.castView(view, R.id.btnSave, "field 'mBtnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.switch_compat, "field 'mSwitchButton'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    AddOnlineScheduleActivity target = this.target;
    // Clearing target before anything else makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarToolbar = null;
    target.spnScheduleType = null;
    target.mEdtTitle = null;
    target.mEdtLink = null;
    target.mTxtDateFrom = null;
    target.mTxtDateTill = null;
    target.mBtnSave = null;
    target.mBtnCancel = null;
    target.mSwitchButton = null;

    // Detaching the listeners removes each view's reference back to this binding and, through the
    // anonymous listener, to the activity.
    viewDateFrom.setOnClickListener(null);
    viewDateFrom = null;
    viewDateTill.setOnClickListener(null);
    viewDateTill = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
