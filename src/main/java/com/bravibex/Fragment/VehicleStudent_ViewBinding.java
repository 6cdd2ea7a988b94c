/*
 * Butter Knife binding for VehicleStudent. The constructor finds the empty-state TextView and the
 * recyclerTrips RecyclerView in source and assigns them to the fragment's fields, failing if
 * either is missing or mistyped. unbind nulls both fields and its target, so a second unbind
 * throws.
 */
package com.bravibex.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class VehicleStudent_ViewBinding implements Unbinder {
    private VehicleStudent target;

    public VehicleStudent_ViewBinding(VehicleStudent target, View source) {
        this.target = target;

        target.mTxtEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mTxtEmpty'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerTrips, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        VehicleStudent target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTxtEmpty = null;
        target.mRecyclerView = null;
    }
}
