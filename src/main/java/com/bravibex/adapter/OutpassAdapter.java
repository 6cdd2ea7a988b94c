/*
 * Shows out passes as rows with student, class, father, issuer, contact number, description and
 * date, and forwards taps on the row, its eye icon or its contact number to an
 * OutpassItemListener. addItems appends and clear empties the list, and each is followed by a full
 * rebind. bindViewHolder tags the three clickable views with the row position, and the click
 * handler reads the tag of the clicked view to pick the out pass and the position it passes on.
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
import com.bravibex.model.OutPass;
import com.bravibex.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OutpassAdapter extends RecyclerView.Adapter {
    private final List<OutPass> items = new ArrayList<>();
    private final OutpassItemListener listener;

    public OutpassAdapter(OutpassItemListener listener) {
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
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @SuppressLint("SetTextI18n")
    public void bindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.mImgEye.setTag(R.id.tag_view_position, position);
        // The eye icon and contact number carry the tag too, since each is its own click source
        // and onClick reads the tag from the clicked view.
        holder.txtContactNo.setTag(R.id.tag_view_position, position);
        OutPass outPass = items.get(position);
        holder.mTxtDescription.setText(outPass.getDescription());
        holder.txtStudentName.setText(outPass.getStudentName());
        holder.txtClass.setText(outPass.getClassName());
        holder.txtIssuedBy.setText(outPass.getIssuedBy());
        holder.txtContactNo.setText(outPass.getContactNo());
        holder.txFatherName.setText(outPass.getFatherName());
        // Runs of spaces in the date are collapsed before it is parsed.
        holder.mTxtDate.setText(DateUtils.convertDate("MMM dd yyyy hh:mma", outPass.getDate().replaceAll(" +", " "), "MMM dd, yyyy  hh:mmaa"));
    }

    public void addItems(List<OutPass> outpasses) {
        // Appends to the current rows, so call clear first to replace them.
        items.addAll(outpasses);
        notifyDataSetChanged();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_outpass, parent, false);
        return new ViewHolder(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.imgEye)
        ImageView mImgEye;

        @BindView(R.id.txtDescription)
        TextView mTxtDescription;

        @BindView(R.id.txtDate)
        TextView mTxtDate;

        @BindView(R.id.txtStudentName)
        TextView txtStudentName;
        @BindView(R.id.txtClass)
        TextView txtClass;
        @BindView(R.id.txtIssuedBy)
        TextView txtIssuedBy;
        @BindView(R.id.txtContactNo)
        TextView txtContactNo;
        @BindView(R.id.txFatherName)
        TextView txFatherName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mImgEye.setOnClickListener(this);
            txtContactNo.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;

            // position is NO_POSITION when the clicked view has no tag, and otherwise it is the
            // row index written at bind time.
            int position = v.getTag(R.id.tag_view_position) == null ? RecyclerView.NO_POSITION : (int) v.getTag(R.id.tag_view_position);

            switch (v.getId()) {
                default:
                    break;
            }

            // The listener gets the clicked view, so it can tell the eye icon, the contact number
            // and the row apart by id.
            listener.onItemClick(v, items.get((Integer) v.getTag(R.id.tag_view_position)), position);
        }
    }

    public interface OutpassItemListener {
        void onItemClick(View view, OutPass outPass, int position);
    }
}
