/*
 * Shows study links as rows with a title, a copy icon and a role-dependent menu icon. The list is
 * filled with `addItems`, emptied with `clearItems`, and single rows are removed with
 * `removeItem`. Clicks on the row or either icon go to `OnLinkClickListener` with the clicked
 * view, the link and its current adapter position.
 */
package com.bravibex.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.model.StudyLink;
import com.bravibex.ui.StudyLinksActivity;
import com.bravibex.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class StudyLinksAdapter extends RecyclerView.Adapter<StudyLinksAdapter.ViewHolder> {

    private final List<StudyLink> items = new ArrayList<>();
    private final OnLinkClickListener listener;

    /**
     * The activity argument is not kept; only the listener is stored.
     */
    public StudyLinksAdapter(StudyLinksActivity studyLinksActivity, OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public StudyLinksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_links_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudyLinksAdapter.ViewHolder holder, final int position) {
        // Position tags on the row, menu and copy views hold the bound position. They are
        // rewritten on every bind because holders are reused.
        holder.itemView.setTag(R.id.tag_view_position, position);

        StudyLink model = items.get(position);
        holder.mImgMenu.setTag(R.id.tag_view_position, position);
        holder.mImgCopy.setTag(R.id.tag_view_position, position);

        // The title is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.title.setText(Html.fromHtml(model.getTitle()));
        // The item menu is shown only for user roles 1, 10, 9 and 3
        holder.mImgMenu.setVisibility(SessionUtils.getUserRole(holder.mImgMenu.getContext()) == 1 || SessionUtils.getUserRole(holder.mImgMenu.getContext()) == 10
                || SessionUtils.getUserRole(holder.mImgMenu.getContext()) == 9 || SessionUtils.getUserRole(holder.mImgMenu.getContext()) == 3 ? View.VISIBLE : View.GONE);
    }

    /**
     * `indexOf` finds the first entry equal to the item, so the item must be in the list.
     * `notifyItemRemoved` updates only that row and shifts the positions of the rows below it.
     */
    public void removeItem(StudyLink item) {
        int position;
        position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Appends and redraws every row; existing items are kept.
     */
    public void addItems(List<StudyLink> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public interface OnLinkClickListener {
        /**
         * The position is the current adapter position, so it stays valid after earlier removals.
         */
        void onItemClick(View view, StudyLink model, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // BindView annotations
        @BindView(R.id.txtTitle)
        TextView title;
        @BindView(R.id.imgCopy)
        ImageView mImgCopy;
        @BindView(R.id.imgMenu)
        ImageView mImgMenu;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // All three views share one handler; the listener tells them apart by `view.getId()`.
            mImgMenu.setOnClickListener(this);
            mImgCopy.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener == null) return;
            // The adapter position follows a removal above the row, which the bound tag doesn't;
            // it is NO_POSITION for a row being removed.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Every case falls through to the same call.
            switch (v.getId()) {
                case R.id.imgMenu:
                case R.id.imgCopy:
                default:
                    listener.onItemClick(v, items.get(position), position);
                    break;
            }
        }
    }
}
