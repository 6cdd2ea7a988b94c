/*
 * Binds the nine views of an online schedule row into the fields of
 * OnlineScheduleAdapter.ViewHolder, from the subject and class text to the start or join button
 * and the delete icon, and nulls them on unbind. ButterKnife.bind in the holder's constructor
 * locates this class by the holder's binary name with _ViewBinding appended.
 */
package com.bravibex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class OnlineScheduleAdapter$ViewHolder_ViewBinding implements Unbinder {
    private OnlineScheduleAdapter.ViewHolder viewHolder;

    /**
     * Every lookup is required, so a missing id or a view of another type throws at construction
     * with the quoted field name in the message. mBtnStartJoin is looked up as a TextView.
     */
    public OnlineScheduleAdapter$ViewHolder_ViewBinding(OnlineScheduleAdapter.ViewHolder target, View source) {
        this.viewHolder = target;
        target.subjectName = Utils.findRequiredViewAsType(source, R.id.txt_subject, "field 'subjectName'", TextView.class);
        target.className = Utils.findRequiredViewAsType(source, R.id.txt_class, "field 'className'", TextView.class);
        target.mTxtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTxtTitle'", TextView.class);
        target.mTxtTeacherName = Utils.findRequiredViewAsType(source, R.id.txt_teacher_name, "field 'mTxtTeacherName'", TextView.class);
        target.mTxtScheduleType = Utils.findRequiredViewAsType(source, R.id.txt_schedule_type, "field 'mTxtScheduleType'", TextView.class);
        target.mTxtDateFrom = Utils.findRequiredViewAsType(source, R.id.txt_date_from, "field 'mTxtDateFrom'", TextView.class);
        target.mTxtDateTill = Utils.findRequiredViewAsType(source, R.id.txt_date_till, "field 'mTxtDateTill'", TextView.class);
        target.mBtnStartJoin = Utils.findRequiredViewAsType(source, R.id.btnStartJoin, "field 'mBtnStartJoin'", TextView.class);
        target.imgDelete = Utils.findRequiredViewAsType(source,R.id.imgDelete,"field 'imgDelete'",ImageView.class);
    }

    @Override
    public void unbind() {
        // Clearing the stored holder first makes a repeat unbind throw rather than run again.
        OnlineScheduleAdapter.ViewHolder target = this.viewHolder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.viewHolder = null;
            target.subjectName = null;
            target.className = null;
            target.mTxtTitle = null;
            target.mTxtTeacherName = null;
            target.mTxtScheduleType = null;
            target.mTxtDateFrom = null;
            target.mTxtDateTill = null;
            target.mBtnStartJoin = null;
            target.imgDelete = null;
        }
    }
}
