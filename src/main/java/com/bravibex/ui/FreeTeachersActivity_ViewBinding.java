/*
 * Connects FreeTeachersActivity's three view fields to views under a given root. The constructor
 * looks up spinDays, recyclerFreeTeachers and relative_no_record, each required and cast to its
 * field's type, and unbind sets those fields back to null. unbind clears target before nulling the
 * fields, so a second call throws IllegalStateException.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class FreeTeachersActivity_ViewBinding implements Unbinder {
    private FreeTeachersActivity target;

    public FreeTeachersActivity_ViewBinding(FreeTeachersActivity target, View source) {
        this.target = target;

        // The quoted field name identifies which binding failed when a view is missing or has
        // another type.
        target.mSpnDays = Utils.findRequiredViewAsType(source, R.id.spinDays, "field 'mSpnDays'", Spinner.class);
        target.mRecyclerTeachers = Utils.findRequiredViewAsType(source, R.id.recyclerFreeTeachers, "field 'mRecyclerTeachers'", RecyclerView.class);
        target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        FreeTeachersActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSpnDays = null;
        target.mRecyclerTeachers = null;
        target.mLayoutNoRecord = null;
    }
}
