/*
 * Renders online schedule entries, tests or meetings, as rows with subject, class, title, teacher,
 * type and date range, plus an action button and a delete icon. The button text and icon
 * visibility depend on whether the current user hosts the entry, on its category and on the user
 * type from SessionUtils. addItems appends and clear empties the list, and each is followed by a
 * full rebind. bindViewHolder stores the row position in the tags of the row, button and icon, and
 * the click handler reads that tag back to pass the entry and its position to the listener.
 */
package com.bravibex.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.model.OnlineSchedule;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineScheduleAdapter extends RecyclerView.Adapter {

    private String filterText = "";
    private String searchText = "";
    private final List<OnlineSchedule> items = new ArrayList<>();
    private final OnlineScheduleItemListener listener;

    public OnlineScheduleAdapter(OnlineScheduleItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.mBtnStartJoin.setTag(R.id.tag_view_position, position);
        // All three clickable views carry the position, because onClick reads the tag of the view
        // that was clicked.
        holder.imgDelete.setTag(R.id.tag_view_position, position);

        OnlineSchedule onlineSchedule = items.get(position);

        holder.subjectName.setText(onlineSchedule.getSubjectName());
        holder.className.setText(onlineSchedule.getClassName());
        holder.mTxtTitle.setText(onlineSchedule.getTitle());
        holder.mTxtTeacherName.setText("Faculty: "+onlineSchedule.getTeacherName());
        holder.mTxtScheduleType.setText("Schedule type: "+onlineSchedule.getScheduleType());
        // Both dates go through DateUtils.convertDate with the same pair of patterns and get a
        // fixed label in front.
        holder.mTxtDateFrom.setText("Date From: "+DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", onlineSchedule.getDateFrom(), "MMM dd yyyy hh:mma"));
        holder.mTxtDateTill.setText("Date Till: "+DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", onlineSchedule.getDateTill(), "MMM dd yyyy hh:mma"));

        // Category 1 is a test, any other value a meeting.
        if(onlineSchedule.isHost()) {
            // A host is offered Start Meeting for a meeting and View Test for a test.
            if(onlineSchedule.getCategory() != 1) {
                holder.mBtnStartJoin.setText("Start Meeting");
            } else {
                holder.mBtnStartJoin.setText("View Test");
            }
        } else {
            // For a non-host, a test shows View Test to user type 1 and Start Test to everyone
            // else, and a meeting always shows Join Meeting.
            if(onlineSchedule.getCategory() == 1 && SessionUtils.getUserType(holder.mTxtDateFrom.getContext()) == 1) {
                holder.mBtnStartJoin.setText("View Test");
            } else {
                if(onlineSchedule.getCategory() == 1) {
                    holder.mBtnStartJoin.setText("Start Test");
                } else {
                    holder.mBtnStartJoin.setText("Join Meeting");
                }
            }
        }

        // The delete icon shows for user type 1 or for a host. Otherwise it is GONE, so it takes
        // no space in the row.
        holder.imgDelete.setVisibility(SessionUtils.getUserType(holder.imgDelete.getContext()) == 1 || onlineSchedule.isHost() ? View.VISIBLE : View.GONE);
    }

    public void addItems(List<OnlineSchedule> onlineSchedules) {
        // New entries go after the existing ones, so reload with clear followed by addItems.
        items.addAll(onlineSchedules);
        notifyDataSetChanged();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_schedule, parent, false);
        return new ViewHolder(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public interface OnlineScheduleItemListener {
        void onItemClick(View view, OnlineSchedule onlineSchedules, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.txt_subject)
        TextView subjectName;
        @BindView(R.id.txt_class)
        TextView className;
        @BindView(R.id.txt_title)
        TextView mTxtTitle;
        @BindView(R.id.txt_teacher_name)
        TextView mTxtTeacherName;
        @BindView(R.id.txt_schedule_type)
        TextView mTxtScheduleType;
        @BindView(R.id.txt_date_from)
        TextView mTxtDateFrom;
        @BindView(R.id.txt_date_till)
        TextView mTxtDateTill;
        @BindView(R.id.btnStartJoin)
        TextView mBtnStartJoin;
        @BindView(R.id.imgDelete)
        ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            mBtnStartJoin.setOnClickListener(this);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;

            int position = v.getTag(R.id.tag_view_position) == null ? RecyclerView.NO_POSITION : (int) v.getTag(R.id.tag_view_position);

            // The listener receives the clicked view, so it can tell the button, the delete icon
            // and the row apart by id.
            listener.onItemClick(v, items.get((Integer) v.getTag(R.id.tag_view_position)), position);
        }
    }


}
