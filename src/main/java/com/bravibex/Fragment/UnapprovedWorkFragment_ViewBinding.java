/*
 * Butter Knife binding for UnapprovedWorkFragment. The constructor finds the empty-state TextView
 * and the RecyclerView in source by id and assigns them to the fragment's fields, failing if
 * either is missing or of the wrong type. unbind nulls both fields and its own target, so a second
 * unbind throws.
 */
package com.bravibex.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class UnapprovedWorkFragment_ViewBinding implements Unbinder {
    private UnapprovedWorkFragment target;

    public UnapprovedWorkFragment_ViewBinding(UnapprovedWorkFragment target, View source) {
        this.target = target;

        target.mTxtEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mTxtEmpty'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerUnapprovedWork, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        UnapprovedWorkFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtEmpty = null;
        target.mRecyclerView = null;
    }
}
