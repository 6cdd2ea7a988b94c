/*
 * Connects SearchStudentActivity's view fields and click handler to views inside a given root
 * view, and later disconnects them. The constructor looks up each required view by id, assigns it
 * to the activity's field, and sends clicks on the search field and the cross image to onClick
 * through debouncing listeners. The two clickable views are kept so unbind can remove their
 * listeners after clearing the activity's fields.
 */
package com.bravibex.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravibex.R;

public class SearchStudentActivity_ViewBinding implements Unbinder {
    private SearchStudentActivity target;

    private View viewEdtSearch;
    private View viewImgCross;

    /**
     * findRequiredView and findRequiredViewAsType throw when an id is missing from source, so a
     * layout lacking any of the four views fails here.
     */
    public SearchStudentActivity_ViewBinding(final SearchStudentActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.edtSearch, "field 'edtSearch' and method 'onClick'");
        target.edtSearch = Utils.castView(view, R.id.edtSearch, "field 'edtSearch'", EditText.class);
        viewEdtSearch = view;
        // ButterKnife's debouncing listener ignores a repeat click that arrives before the first
        // is done, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView, "field 'imgCross' and method 'onClick'");
        target.imgCross = Utils.castView(view, R.id.imageView, "field 'imgCross'", ImageView.class);
        viewImgCross = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mLayoutNoRecord = Utils.findRequiredViewAsType(source, R.id.relative_no_record, "field 'mLayoutNoRecord'", RelativeLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerSearchStudent, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SearchStudentActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.edtSearch = null;
            target.imgCross = null;
            target.mLayoutNoRecord = null;
            target.mRecyclerView = null;

            viewEdtSearch.setOnClickListener(null);
            viewEdtSearch = null;

            viewImgCross.setOnClickListener(null);
            viewImgCross = null;
        }
    }
}
