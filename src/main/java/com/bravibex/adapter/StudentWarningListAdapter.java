/*
 * Shows a list of students as rows with name, class, photo, an optional check box and a strip of
 * warning card colours with counts. Callers fill it with `addItems` and empty it with
 * `clearItems`, and each call redraws the whole list. Binding writes the row position into tags on
 * the row, the colour strip and the check box. The holder's click handler reads that tag back to
 * pick the student it passes to `OnWarningClickListener`. Tapping a photo instead opens a
 * full-screen image view with that student's picture.
 */
package com.bravibex.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bravibex.R;
import com.bravibex.model.Student;
import com.bravibex.model.WardCardColor;
import com.bravibex.ui.ImageSlideActivtiy;
import com.bravibex.ui.widget.CircleImageView;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentWarningListAdapter extends RecyclerView.Adapter<StudentWarningListAdapter.ViewHolder> {

    private final List<Student> items = new ArrayList<>();
    private final OnWarningClickListener listener;
    private StudentCardColorAdapter cardColorAdapter;
    /**
     * Read only when a holder is created, where it sets whether the row's check box is shown.
     */
    private boolean checkable = false;

    public StudentWarningListAdapter(boolean checkable, OnWarningClickListener listener) {
        this.checkable = checkable;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public StudentWarningListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_student_warning_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudentWarningListAdapter.ViewHolder holder, final int position) {
        // Holders are reused, so these three tags are rewritten on each bind. `ViewHolder.onClick`
        // reads them to find the student.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.layoutWCardColor.setTag(R.id.tag_view_position, position);
        holder.chkStudent.setTag(R.id.tag_view_position, position);

        Student model = items.get(position);

        holder.mTxtStudentName.setText(model.getName());
        holder.mTxtClassName.setText(model.getClassName());
        holder.mTxtClassName.setVisibility(View.VISIBLE);
        // Every bind clears the check box, so a checked state does not carry over to a reused row.
        holder.chkStudent.setChecked(false);

        if (!TextUtils.isEmpty(model.getPhoto())) {
            // The URL is the session base URL, then "Pics/", then the session pictures folder, a
            // slash and the photo name. With base B, folder F and photo p.jpg it is B +
            // "Pics/F/p.jpg". Until it loads, the empty-person image is shown.
            String kidProfilePic = SessionUtils.getBaseUrl(holder.imgKid.getContext()) + "Pics/" + SessionUtils.getPicsFolder(holder.imgKid.getContext()) + "/" + model.getPhoto();
            Glide.with(holder.imgKid.getContext())
                    .load(kidProfilePic)
                    .placeholder(R.drawable.person_image_empty)
                    .into(holder.imgKid);

            holder.imgKid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> url = new ArrayList<>();
                    // Rebuilt at click time from the holder's current adapter position, not from
                    // the `model` captured at bind time.
                    String kidProfilePic = SessionUtils.getBaseUrl(holder.imgKid.getContext()) + "Pics/" + SessionUtils.getPicsFolder(holder.imgKid.getContext()) + "/" + items.get(holder.getAdapterPosition()).getPhoto();
                    url.add(kidProfilePic);
                    // Opens the slide view with a one-image list, the event flag set and starting
                    // index 0.
                    holder.imgKid.getContext().startActivity(new Intent(holder.imgKid.getContext(), ImageSlideActivtiy.class).putStringArrayListExtra("BraviBex.intent.extra.IMAGES", url).putExtra("BraviBex.intent.extra.is_event", true).putExtra(AppUtils.EXTRA_POSITION, 0));
                }
            });

        } else {
            // Replaces whatever image the reused view showed for an earlier student.
            holder.imgKid.setImageResource(R.drawable.person_image_empty);
            // Nor does it keep the listener that opened another student's photo.
            holder.imgKid.setOnClickListener(null);
        }

        // One tinted circle with its label and count per warning card colour
        holder.layoutWCardColor.removeAllViews();
        for (int i = 0; i < model.getCardColors().size(); i++) {
            View colorView = LayoutInflater.from(holder.layoutWCardColor.getContext()).inflate(R.layout.adapter_student_ward_color, null, false);

            TextView txtColor = colorView.findViewById(R.id.txtColor);
            TextView txtColorCount = colorView.findViewById(R.id.txtColorCount);

            // A new, mutated copy gets its own state. Tinting it does not change the shared
            // `circle_bg` drawable used by other rows.
            Drawable drawable = ContextCompat.getDrawable(txtColor.getContext(), R.drawable.circle_bg).getConstantState().newDrawable().mutate();
            // `Color.parseColor` accepts forms such as "#RRGGBB" and throws
            // `IllegalArgumentException` for a string it cannot parse. MULTIPLY tints the
            // white-based circle with that colour.
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(model.getCardColors().get(i).getColor()), PorterDuff.Mode.MULTIPLY));
            txtColor.setBackground(drawable);

            // The label is the name followed by the count in brackets; for name "Red" and count 2
            // it reads "Red(2)".
            txtColorCount.setText(model.getCardColors().get(i).getName() + "(" + model.getCardColors().get(i).getCount() + ")");
            holder.layoutWCardColor.addView(colorView);
        }


    }

    /**
     * Appends to the current rows rather than replacing them; call `clearItems` first for a fresh
     * list.
     */
    public void addItems(ArrayList<Student> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Gets the clicked view (row, colour strip or check box) and the student of that row; callers
     * can tell which view it was by its id.
     */
    public interface OnWarningClickListener {
        void onItemClick(View view, Student model);
    }

    /**
     * Non-static so it can read `checkable`, `listener` and `items` of the owning adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.layoutWCardColor)
        LinearLayout layoutWCardColor;
        @BindView(R.id.horizontalScroll)
        HorizontalScrollView mHozScroll;
        @BindView(R.id.imgKid)
        CircleImageView imgKid;
        @BindView(R.id.txt_class_name)
        TextView mTxtClassName;
        @BindView(R.id.checkStudent)
        CheckBox chkStudent;
        @BindView(R.id.txt_student_name)
        TextView mTxtStudentName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // A new `StudentCardColorAdapter` is stored in the adapter-wide field each time a
            // holder is created.
            cardColorAdapter = new StudentCardColorAdapter();
            // Fixed at creation, since `checkable` cannot change after construction.
            chkStudent.setVisibility(checkable ? View.VISIBLE : View.GONE);
            layoutWCardColor.setOnClickListener(this);
            chkStudent.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks are ignored.
            if (listener == null) return;
            // All cases fall through to the same call.
            switch (v.getId()) {
                case R.id.layoutWCardColor:
                case R.id.checkStudent:
                default:
                    // The clicked view is one of the three that `onBindViewHolder` tagged, so the
                    // tag holds the position it was last bound to.
                    listener.onItemClick(v, items.get((int) v.getTag(R.id.tag_view_position)));
                    break;
            }
        }
    }
}
