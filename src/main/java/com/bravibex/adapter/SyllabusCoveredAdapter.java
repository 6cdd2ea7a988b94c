/*
 * Lists syllabus items as rows of title text, adding the item's count in brackets when the count
 * is not zero. Items are only appended, through `addItems`. Binding stores the position in the
 * row's tag, and a click reads that tag back to pass the item and its position to
 * `OnSyllabusClickListener`.
 */
package com.bravibex.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.model.SyllabusItem;

import java.util.ArrayList;
import java.util.List;

public class SyllabusCoveredAdapter extends RecyclerView.Adapter<SyllabusCoveredAdapter.ViewHolder> {

    private final List<SyllabusItem> items;
    private final OnSyllabusClickListener listener;

    public SyllabusCoveredAdapter(OnSyllabusClickListener listener) {
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public SyllabusCoveredAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.syllabus_covered_items, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The label is built by concatenation, so the lint warning about text in `setText` is
     * suppressed.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final SyllabusCoveredAdapter.ViewHolder holder, final int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);

        SyllabusItem model = items.get(position);
        // The count arrives as a string and is parsed here. A null or non-numeric value makes
        // `Integer.parseInt` throw `NumberFormatException`, which stops the bind. For title
        // "Algebra" and count "3" the row reads "Algebra (3)"; with "0" it reads "Algebra".
        if (Integer.parseInt(model.getCount()) != 0) {
            holder.name.setText(model.getTitle() + " (" + model.getCount() + ")");
        } else {
            holder.name.setText(model.getTitle());
        }
    }

    /**
     * Appends to the existing rows and redraws all of them.
     */
    public void addItems(List<SyllabusItem> syllabusItems) {
        items.addAll(syllabusItems);
        notifyDataSetChanged();
    }

    public interface OnSyllabusClickListener {
        void onItemClick(View view, SyllabusItem model, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.txt_syllabus_title)
        TextView name;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Only the whole row is clickable, and its tag is set on every bind.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;
            // Stays `NO_POSITION` only if the row has no tag yet.
            int position = RecyclerView.NO_POSITION;
            if (v.getTag(R.id.tag_view_position) != null) {
                position = (int) v.getTag(R.id.tag_view_position);
            }

            // The same tag selects the item, so the item and position always refer to the same
            // row.
            listener.onItemClick(v, items.get((int) v.getTag(R.id.tag_view_position)), position);
        }
    }
}
