/*
 * Lists works in a RecyclerView with an icon, date and approval state. Row taps go to a listener,
 * and a tap on the calendar icon becomes a calendar insert request. addItems appends without
 * redrawing and clearItems empties and redraws, so callers clear, add, then call refreshList.
 * Binding tags both the row and the calendar icon with the position, which the shared click
 * handler reads back and routes by view id. The notice list also uses the static saveToCalendar
 * helper, so changing its parameters affects both lists.
 */
package com.bravibex.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.PreviousWork;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.SessionUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of works: the type's icon, title, subject and teacher, the date, the approval state (not
 * for parents) and the "Save to Calender" button that hands the work to the device calendar.
 */
public class PreviousWorkAdapterNew extends RecyclerView.Adapter<PreviousWorkAdapterNew.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, PreviousWork work, int pos);
    }

    private final ArrayList<PreviousWork> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public PreviousWorkAdapterNew(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Appends; call clearItems first to replace the list. */
    public void addItems(ArrayList<PreviousWork> works) {
        // No redraw here; refreshList shows what was appended.
        items.addAll(works);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_previous_work, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.imgCalendar.setTag(R.id.tag_view_position, position);
        PreviousWork work = items.get(position);
        // The type match ignores case; anything other than Test or Assignment, including a null
        // type, gets the homework icon.
        boolean test = "Test".equalsIgnoreCase(work.getType());
        if (test) {
            holder.imgType.setImageResource(R.drawable.ic_test_color);
        } else if ("Assignment".equalsIgnoreCase(work.getType())) {
            holder.imgType.setImageResource(R.drawable.ic_assignment);
        } else {
            holder.imgType.setImageResource(R.drawable.ic_homework);
        }
        holder.txtTitle.setText(work.getTitle());
        // The teacher is appended only when present: subject Science with teacher T gives "Science
        // - T".
        holder.txtSubject.setText(work.getTeacher() == null ? work.getSubject() : work.getSubject() + " - " + work.getTeacher());
        // Both kinds are read as e.g. "03/15/2021 14:30:00"; a test also shows its time, "Mar 15
        // 2021 02:30PM", while other works show only "Mar 15, 2021".
        holder.txtDate.setText(DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDate(), test ? "MMM dd yyyy hh:mma" : "MMM dd, yyyy"));

        Context context = holder.itemView.getContext();
        // User type 2 hides the icon; the else branch must make it visible again because a
        // recycled row may arrive hidden.
        if (SessionUtils.getUserType(context) == 2) {
            holder.imgStatus.setVisibility(View.GONE);
        } else {
            holder.imgStatus.setVisibility(View.VISIBLE);
            // 1 shows approved and 2 not approved; any other value shows the waiting icon.
            switch (work.getApprovalStatus()) {
                case 1:
                    holder.imgStatus.setImageResource(R.drawable.ic_approved);
                    break;
                case 2:
                    holder.imgStatus.setImageResource(R.drawable.ic_not_approved);
                    break;
                default:
                    holder.imgStatus.setImageResource(R.drawable.ic_waiting);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens the device calendar's new-event screen filled with the title, the description (HTML
     * turned into text) and the date; a date that doesn't parse is left for the user to pick.
     */
    static void saveToCalendar(Context context, String title, String description, Date date) {
        // ACTION_INSERT on the events URI opens the calendar app's editor already filled in, and
        // nothing is saved until the user confirms there; a null description becomes empty.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, description == null ? "" : Html.fromHtml(description).toString());
        if (date != null) {
            // The start is the date's epoch milliseconds, and the all-day flag makes the event
            // cover that whole day.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime())
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        }
        // With no app to handle the request, the tap does nothing instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgType;
        final TextView txtTitle;
        final TextView txtSubject;
        final TextView txtDate;
        final ImageView imgStatus;
        final ImageView imgCalendar;

        ViewHolder(View view) {
            super(view);
            imgType = view.findViewById(R.id.imgType);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtSubject = view.findViewById(R.id.txtSubject);
            txtDate = view.findViewById(R.id.txtDate);
            imgStatus = view.findViewById(R.id.imgStatus);
            imgCalendar = view.findViewById(R.id.imgCalendar);
            view.setOnClickListener(this);
            imgCalendar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Set at bind time on both the row and the icon, whichever was tapped.
            int position = (int) v.getTag(R.id.tag_view_position);
            PreviousWork work = items.get(position);
            if (v.getId() == R.id.imgCalendar) {
                // Parses with the same pattern the displayed date is read with, and starts the
                // calendar from the tapped view's context.
                saveToCalendar(v.getContext(), work.getTitle(), work.getDescription(),
                        DateUtils.parseDate("MM/dd/yyyy HH:mm:ss", work.getDate()));
            } else if (listener != null) {
                listener.onItemClick(v, work, position);
            }
        }
    }
}
