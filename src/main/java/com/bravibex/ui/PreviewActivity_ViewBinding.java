/*
 * Fills PreviewActivity's view fields from a layout root and clears them again. The constructor
 * looks up each view by id in source and assigns it to the matching field of target. unbind later
 * sets every one of those fields back to null. The constructor must run before PreviewActivity
 * uses any of these fields, and unbind may run only once.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class PreviewActivity_ViewBinding implements Unbinder {
    /**
     * Kept until unbind so it can clear the same activity's fields; null afterwards marks the
     * bindings as cleared.
     */
    private PreviewActivity target;

    public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is not in source or the view is not of the
        // given class. The quoted field name is what that error reports, so a layout that drops or
        // retypes any of these ids breaks the constructor.
        target.txtDetailsPhoto = Utils.findRequiredViewAsType(source, R.id.txtDetailsPhoto, "field 'txtDetailsPhoto'", TextView.class);
        target.mTxtSubject = Utils.findRequiredViewAsType(source, R.id.txtSubject, "field 'mTxtSubject'", TextView.class);
        target.mTxtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'mTxtTime'", TextView.class);
        target.mTxtContent = Utils.findRequiredViewAsType(source, R.id.txtContent, "field 'mTxtContent'", TextView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'mTxtTitle'", TextView.class);
        target.mTxtCreatedDate = Utils.findRequiredViewAsType(source, R.id.txtCreatedDate, "field 'mTxtCreatedDate'", TextView.class);
        target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
        target.mTxtClass = Utils.findRequiredViewAsType(source, R.id.txtClass, "field 'mTxtClass'", TextView.class);
        target.mTxtlblTime = Utils.findRequiredViewAsType(source, R.id.txtlblTime, "field 'mTxtlblTime'", TextView.class);
        target.mTxtFromDate = Utils.findRequiredViewAsType(source, R.id.txtFromDate, "field 'mTxtFromDate'", TextView.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.txtDateFrom, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtNoticeFor, "field 'mTxtNoticeFor'", TextView.class);
        target.mTxtSendTo = Utils.findRequiredViewAsType(source, R.id.txtSendTo, "field 'mTxtSendTo'", TextView.class);
        target.mTxtType = Utils.findRequiredViewAsType(source, R.id.txtType, "field 'mTxtType'", TextView.class);
        target.mTxtTitleDetail = Utils.findRequiredViewAsType(source, R.id.txtTitleDetail, "field 'mTxtTitleDetail'", TextView.class);
        target.mtxtDummyNoticeFor = Utils.findRequiredViewAsType(source, R.id.txtDummyNoticeFor, "field 'mtxtDummyNoticeFor'", TextView.class);
        target.mLinearImage = Utils.findRequiredViewAsType(source, R.id.linearImage, "field 'mLinearImage'", LinearLayout.class);
        target.mTxtSendLayout = Utils.findRequiredViewAsType(source, R.id.txtSendLayout, "field 'mTxtSendLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        PreviewActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field lets the activity drop its references to the views, and any later use
        // of them in PreviewActivity sees null.
        target.txtDetailsPhoto = null;
        target.mTxtSubject = null;
        target.mTxtTime = null;
        target.mTxtContent = null;
        target.mTxtTitle = null;
        target.mTxtCreatedDate = null;
        target.mTxtTeacher = null;
        target.mTxtClass = null;
        target.mTxtlblTime = null;
        target.mTxtFromDate = null;
        target.mTxtDateFrom = null;
        target.mTxtNoticeFor = null;
        target.mTxtSendTo = null;
        target.mTxtType = null;
        target.mTxtTitleDetail = null;
        target.mtxtDummyNoticeFor = null;
        target.mLinearImage = null;
        target.mTxtSendLayout = null;
    }
}
