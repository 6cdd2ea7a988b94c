/*
 * Keeps a private list of students, binds each into a row, and routes both the row and the phone
 * icon through one click handler. Positions travel as view tags set during binding. The handler
 * reads the tag from whichever view was clicked and passes the matching student to the listener.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.StudentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the students on a route: name and contact number. Taps on the row and on its phone icon
 * both reach the listener, which tells them apart by the view's id.
 */
public class AllStudentAdapter extends RecyclerView.Adapter<AllStudentAdapter.ViewHolder> {

    public interface StudentClickListener {
        void onStudentClick(View child, StudentInfo studentInfo, int position);
    }

    private final List<StudentInfo> items = new ArrayList<>();
    private final StudentClickListener listener;

    public AllStudentAdapter(StudentClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows; the caller notifies the change. */
    public void setItems(List<StudentInfo> students) {
        items.clear();
        // Copies the entries, so later edits to the passed list do not show here.
        items.addAll(students);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_student, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);
        // The icon carries its own position tag because its clicks arrive with the icon as the view.
        holder.imgPhone.setTag(R.id.tag_view_position, position);
        StudentInfo student = items.get(position);
        holder.txtName.setText(student.getName());
        holder.txtContactNumber.setText(student.getContactNumber());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtName;
        final TextView txtContactNumber;
        final ImageView imgPhone;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtContactNumber = itemView.findViewById(R.id.txt_contactNumber);
            imgPhone = itemView.findViewById(R.id.imgPhone);
            imgPhone.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener taps are ignored.
            if (listener == null) return;
            // Both tags are set together in onBindViewHolder, so the icon and its row always
            // report the same position.
            int position = (Integer) v.getTag(R.id.tag_view_position);
            listener.onStudentClick(v, items.get(position), position);
        }
    }
}
