/*
 * Lists a student's subjects with a percentage each, and reports the tapped subject with its
 * position. setItems copies the list and redraws at once. Bind stores the position on the row as a
 * tag, which the click handler reads back to look up the subject.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.StudentSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a student's subjects, each with the student's performance in it. A tap on a row reports
 * its subject.
 */
public class StudentSubjectAdapter extends RecyclerView.Adapter<StudentSubjectAdapter.ViewHolder> {

    public interface OnSubjectClickListener {
        void onSubjectClick(View view, StudentSubject subject, int position);
    }

    /**
     * The adapter's own copy of the subjects, refilled by setItems.
     */
    private final List<StudentSubject> items = new ArrayList<>();
    private final OnSubjectClickListener listener;

    public StudentSubjectAdapter(OnSubjectClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<StudentSubject> subjects) {
        items.clear();
        items.addAll(subjects);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_performance, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rewritten on every bind because a recycled row may now sit at another position.
        holder.itemView.setTag(R.id.tag_view_position, position);
        StudentSubject subject = items.get(position);
        holder.txtSubject.setText(subject.getSubjectName());
        // Locale.ENGLISH keeps a dot as the decimal mark on any device; one decimal place, and %%
        // prints a literal percent sign, so 87.26 gives "87.3 %".
        holder.txtPerformance.setText(String.format(Locale.ENGLISH, "%.1f %%", subject.getPercentage()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtSubject;
        final TextView txtPerformance;

        ViewHolder(View itemView) {
            super(itemView);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            txtPerformance = itemView.findViewById(R.id.txtPerformance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps do nothing.
            if (listener == null) return;
            // The tag is the int boxed at bind time, unboxed here to index the list.
            int position = (Integer) v.getTag(R.id.tag_view_position);
            listener.onSubjectClick(v, items.get(position), position);
        }
    }
}
