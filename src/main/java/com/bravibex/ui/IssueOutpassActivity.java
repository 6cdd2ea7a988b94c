package com.bravibex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.common.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.a.o;

import e.b_2;
import e.d_2;
import e.r;

import java.util.Calendar;

/**
 * Sends an outpass for one student, timed at the moment the screen opened. It finishes with
 * RESULT_OK when the server reports Success.
 */
public class IssueOutpassActivity extends BaseActivity {
    @BindView
    TextView mTxtChooseTime;

    @BindView
    Button mBtnCancel;

    @BindView
    Button mBtnSubmit;

    @BindView
    EditText mEdtReason;

    private LoadingDialog progressDialog;

    /**
     * Stays -1 when no student id extra is passed, and -1 is still sent.
     */
    private int studentId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_issue_outpass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().b(true);
            getSupportActionBar().a("Issue Outpass");
        }
        progressDialog = new LoadingDialog(this, "Please wait...");

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("BraviBex.intent.extra.STUDENT_ID")) {
            studentId = getIntent().getExtras().getInt("BraviBex.intent.extra.STUDENT_ID");
        }

        // The date is fixed when the screen opens. The same 12-hour "MMM dd yyyy hh:mma" string is
        // both shown and sent as ForDate.
        Calendar calendar = Calendar.getInstance();

        mTxtChooseTime.setText("Outpass Date time - " + DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis()));
        outpassDate = DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis());
    }

    @OnClick
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (validateInput()) {
                    submitOutpass();
                }
                break;

            case R.id.btnCancel:
                finish();
                break;
        }
    }

    private boolean validateInput() {

        // onCreate already fills this text with a prefix, so in practice only the reason check
        // below can fail.
        if (TextUtils.isEmpty(mTxtChooseTime.getText().toString())) {
            Toast.makeText(this, "Please choose date time.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mEdtReason.getText().toString())) {
            Toast.makeText(this, "Please enter reason.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    String outpassDate = "";

    public void submitOutpass() {

        // Without network nothing is sent and the loading dialog is not shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();
        o params = new o();
        params.a("DbCon", SessionUtils.getDbCon(this));
        params.a("ForDate", outpassDate);
        params.a("IssuedBy", SessionUtils.getUserId(this));
        params.a("Remarks", mEdtReason.getText().toString());
        params.a("SchoolName", "");
        params.a("StudentId", studentId);
        params.a("SchoolId", SessionUtils.getSchoolId(this));
        params.a("SchoolCode", SessionUtils.getSchoolCode(this));

        ApiClient.getInstance(this)
                .getApiService()
                .issueOutpass(AppUtils.getAuthToken(this), params)
                .a(new d_2<o>() {
                    @Override
                    public void a(b_2<o> call, r<o> response) {
                        // Success needs a successful response with a body whose Status equals
                        // "Success", ignoring case. Otherwise the server Message is shown. A
                        // failed response shows the text from response.b().
                        if (response.c() && response.d() != null) {
                            if (response.d().b("Status").c().equalsIgnoreCase("Success")) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(IssueOutpassActivity.this, response.d().b("Message").c(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(IssueOutpassActivity.this, response.b(), Toast.LENGTH_SHORT).show();
                        }

                        // The dialog is dismissed on every response branch, after finish() on
                        // success.
                        if (progressDialog != null)
                            progressDialog.dismissDialog(IssueOutpassActivity.this);
                    }

                    @Override
                    public void a(b_2<o> call, Throwable t) {
                        // Transport failures show the generic not-responding message and keep the
                        // screen open for a retry.
                        Toast.makeText(IssueOutpassActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismissDialog(IssueOutpassActivity.this);
                    }
                });
    }
}
