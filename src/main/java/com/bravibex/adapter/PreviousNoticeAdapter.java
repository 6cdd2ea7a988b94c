/*
 * Lists notices in a RecyclerView. A tap on the row goes to a listener, and a tap on the calendar
 * icon opens a calendar event for that notice. addItems appends without redrawing, so callers call
 * clear (which redraws), then add, and must redraw again for the new rows to show. Both the row
 * and the icon carry the row's position as a tag set at bind time, and the shared click handler
 * uses the view id to tell them apart. Display and calendar parse the date with the same pattern
 * after stripping quotes.
 */
package com.bravibex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.model.NoticeDetails;
import com.bravibex.utils.DateUtils;

import java.util.ArrayList;

/**
 * Rows of notices: title, date, the description as text and the "Save to Calender" button that
 * hands the notice to the device calendar.
 */
public class PreviousNoticeAdapter extends RecyclerView.Adapter<PreviousNoticeAdapter.ViewHolder> {

    public interface OnNoticeClickListener {
        void onNoticeClick(View v, NoticeDetails notice, int pos);
    }

    private final ArrayList<NoticeDetails> items = new ArrayList<>();
    /**
     * Context used to start the calendar activity; when it is null, the tapped view's context is
     * used instead.
     */
    private final Context context;
    private final OnNoticeClickListener listener;

    public PreviousNoticeAdapter(Context context, OnNoticeClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Appends; call clear first to replace the list. */
    public void addItems(ArrayList<NoticeDetails> notices) {
        // No notifyDataSetChanged here; the caller redraws after appending.
        items.addAll(notices);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_previous_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both views get the position because either one can be the view that is tapped.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.imgCalendar.setTag(R.id.tag_view_position, position);
        NoticeDetails notice = items.get(position);
        holder.txtTitle.setText(notice.getTitle());
        // Quotes are stripped, then e.g. "03/15/2021" is shown as "Mar 15, 2021"; a null date
        // shows as empty.
        holder.txtDate.setText(notice.getDate() == null ? "" : DateUtils.convertDate("MM/dd/yyyy", notice.getDate().replace("\"", ""), "MMM dd, yyyy"));
        // The description is HTML; it is shown as plain text, trimmed of surrounding whitespace
        // such as the line breaks that paragraphs become.
        holder.txtDescription.setText(notice.getDescription() == null ? "" : Html.fromHtml(notice.getDescription()).toString().trim());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView txtTitle;
        final TextView txtDate;
        final TextView txtDescription;
        final ImageView imgCalendar;

        ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtDate = view.findViewById(R.id.txtDate);
            txtDescription = view.findViewById(R.id.txtDescription);
            imgCalendar = view.findViewById(R.id.imgCalendar);
            view.setOnClickListener(this);
            imgCalendar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_view_position);
            NoticeDetails notice = items.get(position);
            // The icon and the row share this handler, so the view id picks the action.
            if (v.getId() == R.id.imgCalendar) {
                // Uses the same quote-stripping and pattern as binding; a null date passes null,
                // so the event opens without a start time.
                PreviousWorkAdapterNew.saveToCalendar(context != null ? context : v.getContext(), notice.getTitle(), notice.getDescription(),
                        notice.getDate() == null ? null : DateUtils.parseDate("MM/dd/yyyy", notice.getDate().replace("\"", "")));
            } else if (listener != null) {
                listener.onNoticeClick(v, notice, position);
            }
        }
    }
}
