package com.bravibex.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import base.ui.activity.BaseActivity;

import com.bravibex.Fragment.PreviousDiaryFragment;
import com.bravibex.R;

/**
 * The planner (diary) entries of one teacher class: hosts PreviousDiaryFragment and passes it the
 * extras it was started with (CLASS_NAME, TEACHER_CLASS_ID, SUBJECT, CLASS_ID).
 */
public class DiaryActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        String className = extras == null ? null : extras.getString("BraviBex.intent.extra.CLASS_NAME");
        getSupportActionBar().setTitle(TextUtils.isEmpty(className)
                ? getString(R.string.title_planner) : getString(R.string.title_planner) + " - " + className);

        if (savedInstanceState == null) {
            Fragment fragment = new PreviousDiaryFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, fragment)
                    .commit();
        }
    }
}
