/*
 * Binds four views of TimeTableActivity's layout into its fields in the ButterKnife manner. The
 * constructor looks each id up in source and assigns it, and unbind clears the same fields so the
 * activity no longer holds those views. unbind may be called only once.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class TimeTableActivity_ViewBinding implements Unbinder {
    private TimeTableActivity target;

    public TimeTableActivity_ViewBinding(TimeTableActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, naming
        // the field in its message.
        target.mRecyclerViewTime = Utils.findRequiredViewAsType(source, R.id.recyclerViewTime, "field 'mRecyclerViewTime'", RecyclerView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mTxtEmpty = Utils.findRequiredViewAsType(source, R.id.txtEmpty, "field 'mTxtEmpty'", TextView.class);
        target.mTxtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'mTxtDate'", TextView.class);
    }

    @Override
    public void unbind() {
        TimeTableActivity target = this.target;
        // A second unbind throws instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewTime = null;
        target.mRecyclerView = null;
        target.mTxtEmpty = null;
        target.mTxtDate = null;
    }
}
