/*
 * Lists PhoneContact entries with a name and number per row, and passes taps on the row or its
 * phone icon to an OfficeContactItemListener together with the tapped contact. addItems appends
 * contacts and rebinds every row. Binding writes the row position into view tags and into each
 * contact, and the click handler reads the tag back to find the contact.
 */
package com.bravibex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.model.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class OfficeContactAdapter extends RecyclerView.Adapter {
    private final List<PhoneContact> items = new ArrayList<>();
    private final OfficeContactItemListener listener;

    public OfficeContactAdapter(OfficeContactItemListener listener) {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.tag_view_position, position);
        // The phone icon needs its own tag because onClick reads the tag of whichever view was
        // clicked, and both the icon and the row send clicks there.
        holder.mImgPhone.setTag(R.id.tag_view_position,position);
        PhoneContact contact = items.get(position);
        // Keeps the contact's stored position equal to the row it is shown in. For example, a
        // contact that held 5 and is now bound at row 3 gets 3.
        if(contact.getPosition()!=position){
            contact.setPosition(position);
        }
        holder.mParentName.setText(contact.getName());
        holder.mPrentPhoneNumber.setText(contact.getPhoneNumber());
    }

    public void addItems(List<PhoneContact> phoneNumbers) {
        items.addAll(phoneNumbers);
        notifyDataSetChanged();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_parent_contact_number, parent, false);
        return new ViewHolder(view);
    }
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.txt_Parent)
        TextView mParentName;
        @BindView(R.id.txt_Phone)
        TextView mPrentPhoneNumber;
        @BindView(R.id.imgPhone)
        ImageView mImgPhone;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mImgPhone.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;

            switch (v.getId()) {
                default:
                    break;
            }

            // The tag written at bind time picks the contact, so the listener gets the entry last
            // bound to this row.
            listener.onItemClick(v, items.get((Integer) v.getTag(R.id.tag_view_position)));
        }
    }

    public interface OfficeContactItemListener {
        void onItemClick(View view, PhoneContact contact);
    }
}
