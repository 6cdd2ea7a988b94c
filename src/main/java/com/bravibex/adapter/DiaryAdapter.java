/*
 * Shows diary entries in a RecyclerView and reports row taps. setDiaryList keeps the caller's list
 * itself rather than a copy, and refreshList must follow to redraw. Because the list is shared,
 * the caller's later changes to it show at the next redraw. Bind tags each row with its position,
 * which the holder's click handler reads back to find the entry.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.Diary;

import java.util.ArrayList;

/** Rows of planner (diary) entries: the date and the description. */
public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {

    public interface DiaryClickListener {
        void onItemClick(View view, Diary diary, int position);
    }

    /**
     * Holds the caller's list directly once setDiaryList has run; it starts empty so getItemCount
     * works before any data arrives.
     */
    private ArrayList<Diary> items = new ArrayList<>();
    private final DiaryClickListener listener;

    public DiaryAdapter(DiaryClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows; refreshList shows them. */
    public void setDiaryList(ArrayList<Diary> diaries) {
        // No copy and no redraw here; call refreshList afterwards.
        items = diaries;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_diary, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Saved so onClick can map the tapped view back to its entry; it is rewritten on every
        // bind because rows are recycled.
        holder.itemView.setTag(R.id.tag_view_position, position);
        Diary diary = items.get(position);
        holder.txtDate.setText(diary.getDate());
        holder.txtDescription.setText(diary.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtDate;
        final TextView txtDescription;

        ViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtDescription = view.findViewById(R.id.txtDescription);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored at bind time, then looks the entry up in the current list.
            int position = (int) v.getTag(R.id.tag_view_position);
            if (listener != null) {
                listener.onItemClick(v, items.get(position), position);
            }
        }
    }
}
