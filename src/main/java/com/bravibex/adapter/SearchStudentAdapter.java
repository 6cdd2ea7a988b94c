/*
 * Shows search results in a RecyclerView and reports taps on a row's buttons to one listener.
 * setItems copies the results without redrawing, so refreshItems must follow; clear empties the
 * list and redraws. Every clickable view in a row shares one handler, which reads the position
 * from the row's tag set during bind. For the dot button the third argument passed to the listener
 * is a menu item id, not a position, so listeners must check the view id before using it.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.StudentInfo;

import java.util.ArrayList;

/**
 * The students a search found. The work, notice and attendance icons, the contact number and the
 * row itself report the row's position; the dot icon opens a popup and reports the chosen item
 * instead: 1 Performance, 2 Gallery, 3 Warning Cards, 4 Leave Applications, 5 Fees, 6 Call.
 */
public class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentAdapter.ViewHolder> {

    public interface OnStudentActionListener {
        void onStudentAction(View view, StudentInfo student, int pos);
    }

    /**
     * Titles in menu order; each entry's menu id is its index plus one, so inserting or reordering
     * entries changes the ids that listeners receive.
     */
    private static final String[] DOT_TITLES = {"Performance", "Gallery", "Warning Cards", "Leave Applications", "Fees", "Call"};

    private final ArrayList<StudentInfo> items = new ArrayList<>();
    private final OnStudentActionListener listener;

    public SearchStudentAdapter(OnStudentActionListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the results without redrawing; call refreshItems afterwards.
     */
    public void setItems(ArrayList<StudentInfo> students) {
        items.clear();
        items.addAll(students);
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_student, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StudentInfo student = items.get(position);
        // Only the row view gets the tag; the buttons find the position through itemView.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.txtName.setText(student.getName());
        holder.txtClassName.setText(student.getClassName());
        holder.txtAdmissionNo.setText(student.getAdmissionNo());
        holder.txtContactNumber.setText(student.getContactNumber());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtName;
        final TextView txtClassName;
        final TextView txtAdmissionNo;
        final TextView txtContactNumber;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtClassName = itemView.findViewById(R.id.txtClassName);
            txtAdmissionNo = itemView.findViewById(R.id.txtAdmissionNo);
            txtContactNumber = itemView.findViewById(R.id.txt_contactNumber);
            itemView.setOnClickListener(this);
            // The icons and the contact number text all route their taps to onClick below.
            int[] ids = {R.id.btn_dot, R.id.btn_homework, R.id.btn_notice, R.id.btn_attandance, R.id.txt_contactNumber};
            for (int id : ids) {
                itemView.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View v) {
            if (listener == null) return;
            // Reads itemView's tag rather than v's, since the buttons themselves carry no tag.
            final int position = (int) itemView.getTag(R.id.tag_view_position);
            final StudentInfo student = items.get(position);
            // Every view except the dot reports the real position; the listener tells them apart
            // by view id.
            if (v.getId() != R.id.btn_dot) {
                listener.onStudentAction(v, student, position);
                return;
            }
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            for (int i = 0; i < DOT_TITLES.length; i++) {
                // Item id is i + 1 and order is i: "Fees" at index 4 gets id 5.
                popup.getMenu().add(Menu.NONE, i + 1, i, DOT_TITLES[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Passes the item id where the other actions pass the position, e.g. 6 for
                    // Call; the student was captured before the menu opened, so it is the tapped
                    // row's student.
                    listener.onStudentAction(v, student, item.getItemId());
                    return true;
                }
            });
            popup.show();
        }
    }
}
