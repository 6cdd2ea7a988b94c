/*
 * Shows a list of work items in a RecyclerView and passes row taps to a listener. setItems copies
 * the caller's list into the adapter's own list, which then drives getItemCount and binding.
 * setItems does not notify, so the caller must trigger a redraw afterwards. Each bind stores the
 * row's position as a view tag. The holder's click handler reads that tag back to find the item,
 * so a tap only works on a row that has been bound.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.WorkItem;
import com.bravibex.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of works awaiting or past approval: type, subject and class, teacher and date. A tap on a
 * row reports the work and its position.
 */
public class ApprovedWorkAdapter extends RecyclerView.Adapter<ApprovedWorkAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the rows: setItems clears and refills it, so later adding or
     * removing in the caller's list doesn't reach the rows shown.
     */
    private final List<WorkItem> items = new ArrayList<>();
    private final WorkClickListener listener;

    public ApprovedWorkAdapter(WorkClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows; the caller redraws. */
    public void setItems(List<WorkItem> workItems) {
        items.clear();
        items.addAll(workItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_approved_work, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stored on the row view so onClick can map a tap back to its item; it is rewritten on
        // every bind because a recycled view may now show another row.
        holder.itemView.setTag(R.id.tag_view_position, position);
        WorkItem item = items.get(position);
        holder.txtType.setText(item.getType());
        // The class is appended only when present, e.g. subject Maths with class 7A gives "Maths -
        // 7A"; without a class only the subject shows.
        holder.txtSubject.setText(item.getClassName() == null ? item.getSubject() : item.getSubject() + " - " + item.getClassName());
        holder.txtTeacher.setText(item.getTeacher());
        // Quotes are stripped before parsing and a null date becomes empty text; a date read as
        // e.g. "Mar 05 2021 10:30" is shown as "Mar 05, 2021".
        String date = item.getDate() == null ? "" : item.getDate().replace("\"", "");
        holder.txtDate.setText(DateUtils.convertDate("MMM dd yyyy hh:mm", date, "MMM dd, yyyy"));
    }

    public interface WorkClickListener {
        void onWorkClick(View view, WorkItem item, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtType;
        final TextView txtSubject;
        final TextView txtTeacher;
        final TextView txtDate;

        ViewHolder(View view) {
            super(view);
            txtType = view.findViewById(R.id.txtType);
            txtSubject = view.findViewById(R.id.txtSubject);
            txtTeacher = view.findViewById(R.id.txtTeacher);
            txtDate = view.findViewById(R.id.txtDate);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A view that was never bound carries no tag, so the tap is ignored instead of failing
            // the int cast below.
            if (listener == null || v.getTag(R.id.tag_view_position) == null) return;
            int position = (int) v.getTag(R.id.tag_view_position);
            listener.onWorkClick(v, items.get(position), position);
        }
    }
}
