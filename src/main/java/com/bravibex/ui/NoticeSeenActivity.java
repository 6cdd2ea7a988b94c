package com.bravibex.ui;

import android.os.Bundle;

import base.ui.activity.BaseActivity;

import com.bravibex.R;

public class NoticeSeenActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
