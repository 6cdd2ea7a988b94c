/*
 * Binds the parent name, phone number and phone icon views of a contact row into
 * OfficeContactAdapter.ViewHolder, and releases them on unbind.
 */
package com.bravibex.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class OfficeContactAdapter$ViewHolder_ViewBinding implements Unbinder {
    private OfficeContactAdapter.ViewHolder viewHolder;

    /**
     * Each required lookup throws if the id is absent or the view has another type, and the quoted
     * field name goes into the error.
     */
    public OfficeContactAdapter$ViewHolder_ViewBinding(OfficeContactAdapter.ViewHolder target, View source) {
        this.viewHolder = target;
        target.mParentName = Utils.findRequiredViewAsType(source, R.id.txt_Parent, "field 'mParentName'", TextView.class);
        target.mPrentPhoneNumber = Utils.findRequiredViewAsType(source, R.id.txt_Phone, "field 'mPrentPhoneNumber'", TextView.class);
        target.mImgPhone = Utils.findRequiredViewAsType(source, R.id.imgPhone, "field 'mImgPhone'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds the stored holder already null and throws instead of clearing
        // twice.
        OfficeContactAdapter.ViewHolder target = this.viewHolder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.viewHolder = null;
            target.mParentName = null;
            target.mPrentPhoneNumber = null;
            target.mImgPhone = null;
        }
    }
}
