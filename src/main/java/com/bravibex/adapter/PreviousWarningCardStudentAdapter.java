/*
 * Lists warning cards in a RecyclerView and passes the tapped card to a listener. clear and addAll
 * each redraw at once, so addAll on its own appends to what is already shown. The nested holder is
 * static and package-visible so the teacher-side adapter can reuse it. Its bind method draws the
 * coloured circle and fills the texts, and the caller chooses whose name goes in the person field;
 * here it is the teacher who gave the card.
 */
package com.bravibex.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.WarningCard;

import java.util.ArrayList;

/** Rows of the cards a student got: the card's colour, the teacher who gave it, reason and date. */
public class PreviousWarningCardStudentAdapter extends RecyclerView.Adapter<PreviousWarningCardStudentAdapter.ViewHolder> {

    public interface StudentItemClickListener {
        void onItemClick(View v, WarningCard card);
    }

    private final ArrayList<WarningCard> items = new ArrayList<>();
    private final StudentItemClickListener listener;

    public PreviousWarningCardStudentAdapter(StudentItemClickListener listener) {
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
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_warning_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below can capture it; a new listener on each bind keeps a
        // recycled row reporting the card it now shows.
        final WarningCard card = items.get(position);
        holder.bind(card, card.getTeacherName());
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

    /** A card row, shared with the teacher's list. */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtCardColor;
        final TextView txtColorName;
        final TextView txtCardFor;
        final TextView txtReason;
        final TextView txtDate;

        ViewHolder(View view) {
            super(view);
            txtCardColor = view.findViewById(R.id.txtCardColor);
            txtColorName = view.findViewById(R.id.txtColorName);
            txtCardFor = view.findViewById(R.id.txtCardFor);
            txtReason = view.findViewById(R.id.txtReason);
            txtDate = view.findViewById(R.id.txtDate);
        }

        /** Shows the card with the given person (the student, or the teacher who gave it). */
        void bind(WarningCard card, String person) {
            // A new, mutated copy of the circle, so tinting this row doesn't change the drawable
            // state shared by every other circle from the same resource.
            Drawable circle = ContextCompat.getDrawable(txtCardColor.getContext(), R.drawable.circle_bg).getConstantState().newDrawable().mutate();
            // A null or empty colour leaves the circle untinted.
            if (!TextUtils.isEmpty(card.getColor())) {
                // MULTIPLY blends the parsed colour into the circle's pixels, keeping its shape.
                circle.setColorFilter(new PorterDuffColorFilter(Color.parseColor(card.getColor()), PorterDuff.Mode.MULTIPLY));
            }
            txtCardColor.setBackground(circle);
            txtColorName.setText(card.getColorName());
            // Takes whichever name the calling adapter passes, which lets both card lists share
            // this one layout.
            txtCardFor.setText(person);
            txtReason.setText(card.getReason());
            txtDate.setText(card.getDate());
        }
    }
}
