/*
 * Forwards a notification's extras to a destination screen. It reads the NOTICE_TYPE string,
 * chooses an activity for it, copies the id extras into a Bundle, starts that activity and
 * finishes itself. A missing or unlisted type starts nothing, but finish still runs, so this
 * activity always closes in onCreate.
 */
package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;

import base.ui.activity.BaseActivity;
import butterknife.ButterKnife;

import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;

public class NotificationDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(NotificationDetailActivity.this);
        // All three checks run before equalsIgnoreCase is called on the type, because
        // getStringExtra returns null when the extra is missing.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(AppUtils.NOTICE_TYPE)
                && getIntent().getStringExtra(AppUtils.NOTICE_TYPE) != null) {
            Intent intent = null;
            Bundle bundle = new Bundle();
            // Notice and Work both lead to NotificationViewActivity. WCardParent is the only
            // branch that adds extras of its own before the shared bundle is attached.
            if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("Notice")) {
                intent = new Intent(NotificationDetailActivity.this, NotificationViewActivity.class);
            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("Work")) {
                intent = new Intent(NotificationDetailActivity.this, NotificationViewActivity.class);
            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("WCardApproval")) {
                intent = new Intent(NotificationDetailActivity.this, AdminWaningCardActivity.class);
            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("WCardParent")) {
                intent = new Intent(NotificationDetailActivity.this, FragmentHolderActivity.class);
                intent.putExtra("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Dashboard");
            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("ParentNoteComment")) {
                intent = new Intent(NotificationDetailActivity.this, AdminNoteDetailActivity.class);
            } else if (getIntent().getStringExtra(AppUtils.NOTICE_TYPE).equalsIgnoreCase("Outpass")) {
                intent = new Intent(NotificationDetailActivity.this, OutpassActivity.class);
            }
            //bundle is set
            bundle.putString("extra_activity_from", "Notification");
            // Extras are copied as Strings under the BraviBex keys, and absent ones are
            // stored as null.
            bundle.putString("BraviBex.intent.extra.ID", getIntent().getStringExtra(AppUtils.ID));
            bundle.putString("BraviBex.intent.extra.NOTICE_TYPE", getIntent().getStringExtra(AppUtils.NOTICE_TYPE));
            bundle.putString("BraviBex.intent.extra.CLASS_ID", getIntent().getStringExtra(AppUtils.CLASS_ID));
            // The teacher id keeps the AppUtils.TEACHER_ID key rather than a BraviBex key.
            bundle.putString(AppUtils.TEACHER_ID, getIntent().getStringExtra(AppUtils.TEACHER_ID));
            bundle.putString("BraviBex.intent.extra.STUDENT_ID", getIntent().getStringExtra(AppUtils.STUDENT_ID));
            // The bundle is built for every type but used only when a branch has chosen a target.
            if (intent != null) {
                startActivity(intent.putExtras(bundle));
            }
        }
        // Runs on every path, so this activity never remains open after onCreate.
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.content_web_view;
    }
}
