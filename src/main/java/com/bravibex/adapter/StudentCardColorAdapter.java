/*
 * Draws each card colour as a tinted circle beside its name and count. Each bind tints a fresh
 * mutated copy of the circle drawable, so one row's colour doesn't reach the others. The adapter
 * has no click listener.
 */
package com.bravibex.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.WardCardColor;

import java.util.ArrayList;
import java.util.List;

/** A student's card colours, each a tinted circle with "Name(count)", as in the student rows. */
public class StudentCardColorAdapter extends RecyclerView.Adapter<StudentCardColorAdapter.ViewHolder> {

    private final List<WardCardColor> items = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_student_ward_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WardCardColor cardColor = items.get(position);
        // newDrawable().mutate() gives this row its own drawable state; tinting the shared state
        // would recolour every circle drawn from the resource.
        Drawable drawable = ContextCompat.getDrawable(holder.txtColor.getContext(), R.drawable.circle_bg).getConstantState().newDrawable().mutate();
        // MULTIPLY blends the parsed colour into the circle's pixels, keeping its shape.
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(cardColor.getColor()), PorterDuff.Mode.MULTIPLY));
        holder.txtColor.setBackground(drawable);
        // No space before the bracket: a colour named Red with count 3 shows "Red(3)".
        holder.txtColorCount.setText(cardColor.getName() + "(" + cardColor.getCount() + ")");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtColor;
        final TextView txtColorCount;

        ViewHolder(View view) {
            super(view);
            txtColor = view.findViewById(R.id.txtColor);
            txtColorCount = view.findViewById(R.id.txtColorCount);
        }
    }
}
