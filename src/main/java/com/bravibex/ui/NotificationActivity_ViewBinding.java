/*
 * Wires NotificationActivity to its layout. The constructor looks up the two required views and
 * the fab, stores the views in the activity's fields, and sends fab clicks through a debouncing
 * listener to OnClick. unbind undoes this once; because target is then null, a second call throws
 * IllegalStateException.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravibex.R;

public class NotificationActivity_ViewBinding implements Unbinder {
    private NotificationActivity target;
    private View fabView;

    public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the view is missing or has another type, and uses the
        // description string in its message.
        target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
        target.mRecyclerNotification = Utils.findRequiredViewAsType(source, R.id.recyclerNotification, "field 'mRecyclerNotification'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.fab, "method 'OnClick'");
        fabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        NotificationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLayoutNoRecord = null;
        target.mRecyclerNotification = null;
        // Clearing the listener releases the anonymous listener, which holds the activity as
        // target.
        fabView.setOnClickListener(null);
        fabView = null;
    }
}
