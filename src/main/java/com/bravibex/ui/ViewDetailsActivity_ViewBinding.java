/*
 * Binds ViewDetailsActivity's detail views into its fields and routes clicks on five of them to
 * the activity's single onClick. The constructor looks each id up in source. For a clickable view
 * it also keeps the view in a field of this class and sets a debouncing listener; img_copy gets
 * only the listener and no target field. unbind nulls every target field and then removes each
 * stored listener, so it must follow the constructor and run only once.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravibex.R;

public class ViewDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which uses it as the sign that bindings are
     * still live.
     */
    private ViewDetailsActivity target;

    /**
     * Kept so unbind can take the listeners off these views after the target's own fields are
     * nulled, and for img_copy, which has no target field.
     */
    private View viewBtnCancel;
    private View viewBtnSave;
    private View viewTextDownload;
    private View viewImgCopy;
    private View viewBtnSubmitHomework;

    public ViewDetailsActivity_ViewBinding(final ViewDetailsActivity target, View source) {
        this.target = target;

        // Reused for each clickable view in turn; each value is consumed right after it is
        // assigned.
        View view;
        target.mTxtClass = Utils.findRequiredViewAsType(source, R.id.txtClass, "field 'mTxtClass'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'mTxtContent'", TextView.class);
        target.mEdtContent = Utils.findRequiredViewAsType(source, R.id.edtContent, "field 'mEdtContent'", EditText.class);
        target.mTxtCreatedDate = Utils.findRequiredViewAsType(source, R.id.txtCreatedDate, "field 'mTxtCreatedDate'", TextView.class);
        // Looked up untyped first, so the same view can receive both the field, through castView,
        // and the click listener.
        view = Utils.findRequiredView(source, R.id.textDownload, "field 'mTxtDownloadSolution' and method 'onClick'");
        // castView throws if the view is not a TextView.
        target.mTxtDownloadSolution = Utils.castView(view, R.id.textDownload, "field 'mTxtDownloadSolution'", TextView.class);
        viewTextDownload = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has moved on, so
        // a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener calls the same onClick with the clicked view, so that method must
                // tell the views apart.
                target.onClick(v);
            }
        });
        target.mTxtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'mTxtSubject'", TextView.class);
        target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
        target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'mTxtTime'", TextView.class);
        target.mTxtSendTo = Utils.findRequiredViewAsType(source, R.id.txtSendTo, "field 'mTxtSendTo'", TextView.class);
        target.mTxtSendLayout = Utils.findRequiredViewAsType(source, R.id.txtSendLayout, "field 'mTxtSendLayout'", LinearLayout.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTxtTitle'", TextView.class);
        target.mTxtTitleDetail = Utils.findRequiredViewAsType(source, R.id.txtTitleDetail, "field 'mTxtTitleDetail'", TextView.class);
        target.mTxtType = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'mTxtType'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'mBtnCancel' and method 'onClick'");
        target.mBtnCancel = Utils.castView(view, R.id.btnCancel, "field 'mBtnCancel'", Button.class);
        viewBtnCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'mBtnSave' and method 'onClick'");
        target.mBtnSave = Utils.castView(view, R.id.btnSave, "field 'mBtnSave'", Button.class);
        viewBtnSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSubmitHomework, "field 'btnSubmitHomework' and method 'onClick'");
        target.btnSubmitHomework = Utils.castView(view, R.id.btnSubmitHomework, "field 'btnSubmitHomework'", Button.class);
        viewBtnSubmitHomework = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.txtDetailsPhoto = Utils.findRequiredViewAsType(source, R.id.txtDetailsPhoto, "field 'txtDetailsPhoto'", TextView.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linearImage, "field 'mLinearImage'", LinearLayout.class);
        target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", TextView.class);
        target.layoutFromDate = Utils.findRequiredViewAsType(source, R.id.layoutFromDate, "field 'layoutFromDate'", LinearLayout.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.txtDateFrom, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtFromDate = Utils.findRequiredViewAsType(source, R.id.txtFromDate, "field 'mTxtFromDate'", TextView.class);
        target.mtxtDummyNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtDummyNoticeFor, "field 'mtxtDummyNoticeFor'", TextView.class);
        target.mTxtNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtNoticeFor, "field 'mTxtNoticeFor'", TextView.class);
        target.mTxtlblTime = Utils.findRequiredViewAsType(source, R.id.txtlblTime, "field 'mTxtlblTime'", TextView.class);
        // img_copy has no field in the target, only a click handler, so this class alone holds it,
        // in viewImgCopy.
        view = Utils.findRequiredView(source, R.id.img_copy, "method 'onClick'");
        viewImgCopy = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ViewDetailsActivity target = this.target;
        // Reading the target and then nulling it makes a second call throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are cleared before listeners, so after unbind the activity holds none of the
        // bound views.
        target.mTxtClass = null;
        target.mTxtContent = null;
        target.mEdtContent = null;
        target.mTxtCreatedDate = null;
        target.mTxtDownloadSolution = null;
        target.mTxtSubject = null;
        target.mTxtTeacher = null;
        target.mTxtTime = null;
        target.mTxtSendTo = null;
        target.mTxtSendLayout = null;
        target.mTxtTitle = null;
        target.mTxtTitleDetail = null;
        target.mTxtType = null;
        target.mBtnCancel = null;
        target.mBtnSave = null;
        target.btnSubmitHomework = null;
        target.txtDetailsPhoto = null;
        target.mLinearImage = null;
        target.txtNote = null;
        target.layoutFromDate = null;
        target.mTxtDateFrom = null;
        target.mTxtFromDate = null;
        target.mtxtDummyNoticeFor = null;
        target.mTxtNoticeFor = null;
        target.mTxtlblTime = null;

        // Removing the listeners drops the anonymous classes that refer to target, so the views no
        // longer keep the activity reachable.
        viewBtnCancel.setOnClickListener(null);
        viewBtnCancel = null;
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
        viewTextDownload.setOnClickListener(null);
        viewTextDownload = null;
        viewImgCopy.setOnClickListener(null);
        viewImgCopy = null;
        viewBtnSubmitHomework.setOnClickListener(null);
        viewBtnSubmitHomework = null;
    }
}
