/*
 * Sets up the toolbar title and up icon, records the class id in a static field shared with the
 * fragment, and adds the timetable fragment once, carrying the relevant extras as its arguments.
 */
package com.bravibex.ui;

import android.os.Bundle;

import base.ui.activity.BaseActivity;

import com.bravibex.Fragment.AllTeacherTimeTableFragment;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;

/**
 * Hosts AllTeacherTimeTableFragment: a class's timetable. Extras: CLASS_ID (int), CLASS_NAME
 * (the first title, optional) and USER_TYPE (present = the student timetable), passed on to the
 * fragment as its arguments.
 */
public class AllTeacherTimeTableActivity extends BaseActivity {

    /** The class whose timetable is shown; the fragment updates it when another class is picked. */
    public static int selectedClassId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_teacher_timetable_host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));

        // If there are no extras, an empty Bundle is used instead, so CLASS_ID reads as 0 and the
        // default timetable title is shown.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        if (extras.containsKey("BraviBex.intent.extra.CLASS_NAME")) {
            getSupportActionBar().setTitle(extras.getString("BraviBex.intent.extra.CLASS_NAME"));
        } else {
            getSupportActionBar().setTitle(R.string.timetable_title);
        }
        // selectedClassId is set from the extra every time onCreate runs.
        selectedClassId = extras.getInt("BraviBex.intent.extra.CLASS_ID");

        // On recreation the FragmentManager restores the existing fragment; replacing it here
        // would swap it for a fresh one and lose its state.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("BraviBex.intent.extra.CLASS_ID", selectedClassId);
            // USER_TYPE is copied only when present, so the fragment can test whether the argument
            // exists.
            if (extras.containsKey("BraviBex.intent.extra.USER_TYPE")) {
                args.putString("BraviBex.intent.extra.USER_TYPE", extras.getString("BraviBex.intent.extra.USER_TYPE"));
            }
            AllTeacherTimeTableFragment fragment = new AllTeacherTimeTableFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, fragment, AllTeacherTimeTableFragment.TAG)
                    .commit();
        }
    }
}
