/*
 * Keeps its own copy of the days and binds each one into a two-line cell. isCurrent decides both
 * the highlight in onBindViewHolder and the scroll target in setItems. Clicks pass through the
 * ViewHolder, which reads the position stored as a tag at bind time and hands the day to the
 * listener.
 */
package com.bravibex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.DayItem;
import com.bravibex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The week strip: one item per day (short day name over the day of month). The day whose date
 * equals the date in focus is highlighted, and the strip scrolls to it.
 */
public class AdapterHorizontalList extends RecyclerView.Adapter<AdapterHorizontalList.ViewHolder> {

    public interface HorizontalItemListener {
        void onItemClick(View view, DayItem item, int position);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final HorizontalItemListener listener;
    private final List<DayItem> items = new ArrayList<>();

    public AdapterHorizontalList(Context context, RecyclerView recyclerView, HorizontalItemListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    public void setItems(List<DayItem> dayItems) {
        items.clear();
        // Copies the entries, so later additions or removals in the caller's list do not reach the
        // adapter.
        items.addAll(dayItems);
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged. If several days match, each scroll overrides the one
        // before, so the last match wins.
        for (int i = 0; i < items.size(); i++) {
            if (isCurrent(items.get(i))) {
                recyclerView.scrollToPosition(i);
            }
        }
    }

    private boolean isCurrent(DayItem item) {
        // Compares two strings held on the same item, and a null dateValue is never current.
        return item.dateValue != null && item.dateValue.equals(item.currentDate);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_horizontal_day, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DayItem item = items.get(position);
        // Stored at bind time so the click handler finds the row without asking the RecyclerView.
        // Each rebind rewrites it, so a reused view reports its new row.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.txtDay.setText(item.day);
        holder.txtDate.setText(item.dateValue);
        if (isCurrent(item)) {
            // The current day gets white text on the theme colour. The else branch resets both, so
            // a recycled cell does not keep an old highlight.
            holder.txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
            holder.txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
        } else {
            holder.txtDate.setTextColor(AppUtils.getColor(context, android.R.color.black));
            holder.txtDate.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtDay;
        final TextView txtDate;

        ViewHolder(View itemView) {
            super(itemView);
            txtDay = itemView.findViewById(R.id.txtDay);
            txtDate = itemView.findViewById(R.id.txtDate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_view_position);
            // Without a listener a tap does nothing.
            if (listener != null) {
                listener.onItemClick(v, items.get(position), position);
            }
        }
    }
}
