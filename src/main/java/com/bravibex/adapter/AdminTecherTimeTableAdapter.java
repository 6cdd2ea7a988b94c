/*
 * Binds timetable entries to rows and turns taps into listener calls. Every clickable view shares
 * one ViewHolder handler, which reads the row position from the tag set in onBindViewHolder. The
 * dot button instead builds a popup whose item ids carry the action, so the listener's third
 * argument is a position for some clicks and an action code for others. clearItems and setItems do
 * not notify, so the caller must refresh the list afterwards.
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
 * One class's periods of a day, each with its subject, teacher and time. The syllabus, work and
 * category icons and the row itself report the row's position; the dot icon opens a popup and
 * reports the chosen action code instead: 1 Notice, 2 Gallery, 3 Diary, 4 Attendance,
 * 5 Warning Card, 6 Leave Applications, 7 Performance, 8 Appreciation Card.
 */
public class AdminTecherTimeTableAdapter extends RecyclerView.Adapter<AdminTecherTimeTableAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, TimetableEntry entry, int position);
    }

    /**
     * Item i gets id i+1, so this order defines the action codes; inserting a title shifts every
     * later code.
     */
    private static final String[] DOT_TITLES = {"Notice", "Gallery", "Diary", "Attendance", "Warning Card",
            "Leave Applications", "Performance", "Appreciation Card"};

    private final ArrayList<TimetableEntry> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public AdminTecherTimeTableAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public void setItems(ArrayList<TimetableEntry> entries) {
        items.clear();
        items.addAll(entries);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_admin_teacher_timetable, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TimetableEntry entry = items.get(position);
        // The row position read by onClick, rewritten on each bind so reused views report their
        // current row.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.txtTime.setText(entry.getTime());
        holder.txtSubject.setText(entry.getSubjectName());
        holder.txtTeacherName.setText(entry.getTeacherName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTime;
        final TextView txtSubject;
        final TextView txtTeacherName;

        ViewHolder(View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            txtTeacherName = itemView.findViewById(R.id.txtTeacherName);
            itemView.setOnClickListener(this);
            // All four icons and the row share one handler, which tells them apart by view id.
            int[] ids = {R.id.btn_dot, R.id.btn_syllabus, R.id.btn_homework, R.id.img_category};
            for (int id : ids) {
                itemView.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View v) {
            if (listener == null) return;
            // The tag is read from itemView, not from v, so the icons need no position tags of
            // their own.
            final int position = (int) itemView.getTag(R.id.tag_view_position);
            // Captured before the popup opens, so the chosen action applies to the row that was
            // tapped.
            final TimetableEntry entry = items.get(position);
            if (v.getId() != R.id.btn_dot) {
                listener.onItemClick(v, entry, position);
                return;
            }
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            for (int i = 0; i < DOT_TITLES.length; i++) {
                // Display order is i and the id is i+1, so titles show as listed and Warning Card
                // at index 4 reports 5.
                popup.getMenu().add(Menu.NONE, i + 1, i, DOT_TITLES[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A code and a row position can hold the same value (Notice is 1, and so is
                    // row 1), so the listener must check the view's id to tell them apart.
                    listener.onItemClick(v, entry, item.getItemId());
                    return true;
                }
            });
            popup.show();
        }
    }
}
