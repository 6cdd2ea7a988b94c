/*
 * Binds the three row views of a notification item into the fields of
 * NotificationAdapter.ViewHolder, and clears them again on unbind. ButterKnife.bind in the
 * holder's constructor finds this class by the holder's binary name plus _ViewBinding.
 */
package com.bravibex.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravibex.R;

public class NotificationAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NotificationAdapter.ViewHolder viewHolder;

    /**
     * Each lookup throws if the id is missing or the view has another type, and the quoted field
     * name goes into that error message.
     */
    public NotificationAdapter$ViewHolder_ViewBinding(NotificationAdapter.ViewHolder target, View source) {
        this.viewHolder = target;
        target.txtNotification = Utils.findRequiredViewAsType(source, R.id.textNotification, "field 'txtNotification'", TextView.class);
        target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", TextView.class);
        target.layoutCardView = Utils.findRequiredViewAsType(source, R.id.layoutCardView, "field 'layoutCardView'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        NotificationAdapter.ViewHolder target = this.viewHolder;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.viewHolder = null;
            target.txtNotification = null;
            target.txtDate = null;
            target.layoutCardView = null;
        }
    }
}
