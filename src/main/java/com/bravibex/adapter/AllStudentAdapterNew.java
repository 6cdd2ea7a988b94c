/*
 * Keeps a growing list of students that addItems fills and clearItems empties, and both notify the
 * view. Each bound row tags itself and all five buttons with its position. One handler reads that
 * tag from the clicked view and either reports the position directly or, for the more button,
 * shows a popup whose chosen item id is reported instead.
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
import com.bravibex.model.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a class's students: name, admission number, a phone icon and the attendance, homework,
 * notice and more buttons. The listener gets the clicked view, the student and the row's
 * position; for the more button it gets the chosen action instead, 1 to 7 (performance, gallery,
 * warning cards, leave applications, fees, call, outpass).
 */
public class AllStudentAdapterNew extends RecyclerView.Adapter<AllStudentAdapterNew.ViewHolder> {

    /** The more button's choices, in the order of their numbers 1..7. */
    private static final int[] DOT_ACTIONS = {R.string.student_action_performance, R.string.student_action_gallery,
            R.string.student_action_warning_cards, R.string.student_action_leaves, R.string.student_action_fees,
            R.string.student_action_call, R.string.student_action_outpass};

    private final List<Student> items = new ArrayList<>();
    private final OnStudentActionListener listener;

    public AllStudentAdapterNew(OnStudentActionListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        // Notifies at once, so the list empties on screen without a further call.
        items.clear();
        notifyDataSetChanged();
    }

    /** Appends the students; null adds nothing. */
    public void addItems(List<Student> students) {
        if (students != null) {
            // Appends and never replaces: to show a fresh list, call clearItems first, otherwise
            // the new students follow the old ones.
            items.addAll(students);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_student_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);
        // Every button gets the row's position, so the handler can read it from whichever view was
        // clicked.
        for (View button : holder.buttons) {
            button.setTag(R.id.tag_view_position, position);
        }
        Student student = items.get(position);
        holder.txtName.setText(student.getName());
        // The admission number is passed as the single format argument of the string resource.
        holder.txtAdmissionNo.setText(holder.txtAdmissionNo.getContext().getString(R.string.student_admission_no, student.getAdmissionNo()));
    }

    public interface OnStudentActionListener {
        void onAction(View v, Student singleItem, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtName;
        final TextView txtAdmissionNo;
        final View[] buttons;

        ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtAdmissionNo = view.findViewById(R.id.txtAdmissionNo);
            // The buttons are attendance, homework, notice, more and phone. onBindViewHolder tags
            // this same array, so a button added here is tagged too.
            buttons = new View[]{view.findViewById(R.id.btn_attandance), view.findViewById(R.id.btn_homework),
                    view.findViewById(R.id.btn_notice), view.findViewById(R.id.btn_dot), view.findViewById(R.id.imgPhone)};
            for (View button : buttons) {
                button.setOnClickListener(this);
            }
            // The row itself is tagged in onBindViewHolder, so row taps go through the same
            // position lookup.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // A view with no position tag, such as one not yet bound, is ignored instead of being
            // cast.
            if (listener == null || v.getTag(R.id.tag_view_position) == null) return;
            int position = (int) v.getTag(R.id.tag_view_position);
            final Student student = items.get(position);
            // Only the more button opens a menu; every other view reports the row position.
            if (v.getId() != R.id.btn_dot) {
                listener.onAction(v, student, position);
                return;
            }
            PopupMenu popup = new PopupMenu(v.getContext(), v);
            for (int i = 0; i < DOT_ACTIONS.length; i++) {
                // Both id and order are i+1, so the popup lists the actions in array order, and
                // the fifth entry (fees) reports 5.
                popup.getMenu().add(Menu.NONE, i + 1, i + 1, DOT_ACTIONS[i]);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Here the third argument is the action number, not the row; the row's student
                    // is carried by the captured student.
                    listener.onAction(v, student, item.getItemId());
                    return true;
                }
            });
            popup.show();
        }
    }
}
