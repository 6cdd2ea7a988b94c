package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.auth.SignIn;

/**
 * The start: opens the screens that no other screen reaches.
 */
public class DashboardActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SignIn.fillSessionIfEmpty(this);
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setTitle(R.string.dashboard);

        open(R.id.btnFreeTeachers, new Intent(this, FreeTeachersActivity.class));
    }

    private void open(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }
}
