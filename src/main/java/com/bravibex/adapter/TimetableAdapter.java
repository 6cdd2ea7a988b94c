/*
 * Shows one day's timetable periods as rows and passes taps back through one listener. The caller
 * fills the rows with setItems or clearItems and then calls refresh. Each bind stores the row's
 * position as a tag on the row view. The shared click handler reads that tag to find the entry. A
 * tap on the dot icon first shows a popup menu and reports only after a menu item is picked.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.TimetableEntry;

import java.util.ArrayList;

/**
 * A teacher's periods of one day. The four shortcut buttons and the options icon report the
 * row's position; the dot icon opens a popup and reports the chosen item's code instead:
 * 1 Syllabus, 2 Notice, 3 Diary, 5 Warning Card, 6 Performance, 7 Appreciation Card.
 */
public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.ViewHolder> {

    public interface OnTimetableItemClickListener {
        void onItemClick(View view, TimetableEntry entry, int position);
    }

    /**
     * DOT_CODES and DOT_TITLES are parallel arrays: index i pairs a code with its title. The code
     * becomes the menu item id and i becomes its order, so the popup lists the titles in array
     * order. There is no code 4.
     */
    private static final int[] DOT_CODES = {1, 2, 3, 5, 6, 7};
    private static final String[] DOT_TITLES = {"Syllabus", "Notice", "Diary", "Warning Card", "Performance", "Appreciation Card"};

    /**
     * The adapter's own list: setItems copies the given entries into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private final ArrayList<TimetableEntry> items = new ArrayList<>();
    private final OnTimetableItemClickListener listener;

    public TimetableAdapter(OnTimetableItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * clearItems and setItems do not notify the RecyclerView. The rows keep showing the old data
     * until refresh is called.
     */
    public void clearItems() {
        items.clear();
    }

    public void setItems(ArrayList<TimetableEntry> entries) {
        items.clear();
        items.addAll(entries);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimetableEntry entry = items.get(position);
        // onClick reads this tag rather than asking the holder for its position. If items change
        // and refresh has not been called, a tap resolves against the position stored at the last
        // bind.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.txtPeriod.setText(entry.getPeriod() == null ? "" : String.valueOf(entry.getPeriod()));
        holder.txtTime.setText(entry.getTime());
        holder.txtClassName.setText(entry.getClassName());
        holder.txtSubject.setText(entry.getSubjectName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtPeriod;
        final TextView txtTime;
        final TextView txtClassName;
        final TextView txtSubject;

        ViewHolder(View itemView) {
            super(itemView);
            txtPeriod = itemView.findViewById(R.id.txtPeriod);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtClassName = itemView.findViewById(R.id.txtClassName);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            // All six tap targets share this holder as their listener. Each id must exist in
            // adapter_timetable, or findViewById returns null and setting the listener throws.
            int[] ids = {R.id.btn_attendance, R.id.btn_homework, R.id.btn_notice, R.id.btn_syllabus, R.id.img_menu, R.id.img_dot};
            for (int id : ids) {
                itemView.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View v) {
            if (listener == null) return;
            final int position = (int) itemView.getTag(R.id.tag_view_position);
            final TimetableEntry entry = items.get(position);
            // Every view except the dot reports the row position. The caller can tell those calls
            // from menu codes by checking the view's id.
            if (v.getId() != R.id.img_dot) {
                listener.onItemClick(v, entry, position);
                return;
            }
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            for (int i = 0; i < DOT_CODES.length; i++) {
                popup.getMenu().add(Menu.NONE, DOT_CODES[i], i, DOT_TITLES[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The third argument here is the menu item's code, not the row position. For
                    // example, picking "Diary" passes 3.
                    listener.onItemClick(v, entry, item.getItemId());
                    return true;
                }
            });
            popup.show();
        }
    }
}
