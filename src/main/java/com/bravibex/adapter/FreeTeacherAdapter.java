/*
 * Lists teachers by name in a RecyclerView and hands the tapped teacher to a listener. setItems
 * copies the given list and redraws at once. clear empties the list without redrawing. Each bind
 * installs a fresh click listener that captures its own teacher, so no position tag is needed.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.FreeTeacher;

import java.util.ArrayList;

/**
 * Keeps its own copy of the teachers; the listener receives the teacher object rather than a
 * position.
 */
public class FreeTeacherAdapter extends RecyclerView.Adapter<FreeTeacherAdapter.ViewHolder> {

    public interface OnTeacherClickListener {
        void onTeacherClick(View view, FreeTeacher teacher);
    }

    private final ArrayList<FreeTeacher> items = new ArrayList<>();
    private final OnTeacherClickListener listener;

    public FreeTeacherAdapter(OnTeacherClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // Empties the data only; the rows on screen change at the next redraw, such as the one a
        // later setItems triggers.
        items.clear();
    }

    public void setItems(ArrayList<FreeTeacher> teachers) {
        items.clear();
        items.addAll(teachers);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_free_teacher, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FreeTeacher teacher = items.get(position);
        holder.txtTeacherName.setText(teacher.getTeacherName());
        // Replaced on every bind so a recycled row reports the teacher it now shows, not the one
        // it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTeacherClick(v, teacher);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTeacherName;

        ViewHolder(View itemView) {
            super(itemView);
            txtTeacherName = itemView.findViewById(R.id.txtTeacherName);
        }
    }
}
