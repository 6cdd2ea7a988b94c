/*
 * Shows NotificationItem rows in a RecyclerView and reports row taps to a
 * NotificationItemListener. Callers fill the list with addItems, empty it with clear and drop one
 * entry with removeItem, and each of these notifies the RecyclerView so it redraws.
 * onCreateViewHolder inflates adapter_notification, bindViewHolder sets the card background,
 * message and date, and the holder's click handler looks up the item by its current adapter
 * position.
 */
package com.bravibex.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.model.NotificationItem;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private final List<NotificationItem> items = new ArrayList<>();
    private final NotificationItemListener listener;

    public NotificationAdapter(NotificationItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindViewHolder(ViewHolder holder, int position) {
        // The position tag holds the bound position.
        holder.itemView.setTag(R.id.tag_view_position, position);
        NotificationItem noti = items.get(position);

        // User type 1 colors the card by the notification type's color code, which
        // Color.parseColor rejects with IllegalArgumentException if it can't parse it. Every other
        // user sees read items on white and unread ones on gray_bg.
        if(SessionUtils.getUserType(holder.layoutCardView.getContext()) == 1) {
            holder.layoutCardView.setBackgroundColor(Color.parseColor(noti.getType().getColorCode()));
        } else {
            holder.layoutCardView.setBackgroundColor(noti.isRead() ? AppUtils.getColor(holder.layoutCardView.getContext(), android.R.color.white) : AppUtils.getColor(holder.layoutCardView.getContext(), R.color.gray_bg));
        }

        holder.txtNotification.setText(noti.getMessage());
        // The stored date string and two date patterns go to DateUtils.convertDate, and its result
        // is shown as is.
        holder.txtDate.setText(DateUtils.convertDate("MMM dd yyyy hh:mma", noti.getDate(), "MMM dd, yyyy  hh:mmaa"));
    }

    public void removeItem(NotificationItem item) {
        // indexOf matches by equals. The item must be in the list, because an index of -1 makes
        // remove throw.
        int index = items.indexOf(item);
        items.remove(index);
        // Only the removed row is notified here, while addItems and clear notify the whole data
        // set.
        notifyItemRemoved(index);
    }

    public void addItems(List<NotificationItem> notifications) {
        // Appends rather than replaces, so call clear first to reload.
        items.addAll(notifications);
        notifyDataSetChanged();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. The parent is
        // still passed so the layout's params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification, parent, false);
        return new ViewHolder(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.layoutCardView)
        ConstraintLayout layoutCardView;

        @BindView(R.id.textNotification)
        TextView txtNotification;

        @BindView(R.id.txtDate)
        TextView txtDate;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;

            // The adapter position follows a removal above the row, which the bound tag doesn't;
            // it is NO_POSITION for a row being removed or while the list is being rebound.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // checked is true only when the clicked view has the checkBox id and is a checked
            // CheckBox, and false otherwise.
            boolean checked = (v.getId() == R.id.checkBox && ((CheckBox) v).isChecked());

            switch (v.getId()) {
                default:
                    break;
            }

            // The listener receives the item at the current adapter position together with that
            // position.
            listener.onItemClick(v, items.get(position), position, checked);
        }
    }

    public interface NotificationItemListener {
        void onItemClick(View view, NotificationItem notification, int position, boolean checked);
    }
}
