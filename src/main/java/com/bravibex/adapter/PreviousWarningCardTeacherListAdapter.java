/*
 * Lists the warning cards a teacher gave, reusing the student adapter's holder and layout so both
 * lists look the same. clear and addAll redraw at once. The only difference from the student list
 * is the name passed to the holder's bind: the student's name, followed by the class in brackets
 * when it is known.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.WarningCard;

import java.util.ArrayList;

/** Rows of the cards a teacher gave: the card's colour, the student and class, reason and date. */
public class PreviousWarningCardTeacherListAdapter extends RecyclerView.Adapter<PreviousWarningCardStudentAdapter.ViewHolder> {

    public interface TeacherItemClickListener {
        void onItemClick(View v, WarningCard card);
    }

    private final ArrayList<WarningCard> items = new ArrayList<>();
    private final TeacherItemClickListener listener;

    public PreviousWarningCardTeacherListAdapter(TeacherItemClickListener listener) {
        this.listener = listener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<WarningCard> cards) {
        items.addAll(cards);
        notifyDataSetChanged();
    }

    @Override
    public PreviousWarningCardStudentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviousWarningCardStudentAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_warning_card, parent, false));
    }

    @Override
    public void onBindViewHolder(PreviousWarningCardStudentAdapter.ViewHolder holder, int position) {
        final WarningCard card = items.get(position);
        // A class of 7A gives "name (7A)"; without a class only the student's name shows.
        holder.bind(card, card.getClassName() == null ? card.getStudentName() : card.getStudentName() + " (" + card.getClassName() + ")");
        // Set on every bind so a recycled row reports the card it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, card);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
