/*
 * Collects a reason for a student's outpass and sends it to the server as a JSON request. The
 * student id comes from the intent, and the outpass time is fixed to the current time when the
 * screen opens. Submit validates the fields, checks the network, shows a loading dialog and posts
 * the request with the session's school and user details. A Success status sets RESULT_OK and
 * closes the screen; any other outcome shows a toast and keeps the screen open. Cancel just closes
 * the screen.
 */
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
import base.ui.activity.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;

public class IssueOutpassActivity extends BaseActivity {
    @BindView(R.id.txtChooseTime)
    TextView mTxtChooseTime;

    @BindView(R.id.btnCancel)
    Button mBtnCancel;

    @BindView(R.id.btnSubmit)
    Button mBtnSubmit;

    @BindView(R.id.edtReason)
    EditText mEdtReason;

    private LoadingDialog progressDialog;

    /**
     * Stays -1 when the STUDENT_ID extra is missing, and is then sent as -1.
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
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Issue Outpass");
        }
        progressDialog = new LoadingDialog(this, "Please wait...");

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("BraviBex.intent.extra.STUDENT_ID")) {
            studentId = getIntent().getExtras().getInt("BraviBex.intent.extra.STUDENT_ID");
        }

        // The time is taken once here, so a form left open keeps the time it was opened at. The
        // pattern uses a 12-hour hour and an AM/PM marker.
        Calendar calendar = Calendar.getInstance();

        mTxtChooseTime.setText("Outpass Date time - " + DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis()));
        // Same formatted value as the label but without its prefix; the request sends this as
        // ForDate.
        outpassDate = DateUtils.formatDate("MMM dd yyyy hh:mma", calendar.getTimeInMillis());
    }

    @OnClick({R.id.btnSubmit, R.id.btnCancel})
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

    /**
     * Checks run in order and stop at the first empty field, so each failed attempt shows one
     * toast.
     */
    private boolean validateInput() {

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

        // Without a network no dialog is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before the call is queued and is dismissed in both callbacks.
        progressDialog.show();
        JsonObject params = new JsonObject();
        // The request keys are sent with these exact names and combine session data (database
        // connection, user, school id and code) with the form values.
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty("ForDate", outpassDate);
        params.addProperty("IssuedBy", SessionUtils.getUserId(this));
        params.addProperty("Remarks", mEdtReason.getText().toString());
        params.addProperty("SchoolName", "");
        params.addProperty("StudentId", studentId);
        params.addProperty("SchoolId", SessionUtils.getSchoolId(this));
        params.addProperty("SchoolCode", SessionUtils.getSchoolCode(this));

        ApiClient.getInstance(this)
                .getApiService()
                .issueOutpass(AppUtils.getAuthToken(this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Success needs a successful response with a body whose Status equals
                        // "Success", ignoring case. Otherwise the server Message is shown. A
                        // failed response shows the text from response.message().
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // RESULT_OK tells the starting activity that the outpass was
                                // issued.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(IssueOutpassActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(IssueOutpassActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }

                        // The dialog is dismissed after either branch, so it closes whether or not
                        // the status was Success.
                        if (progressDialog != null)
                            progressDialog.dismiss(IssueOutpassActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Network errors and failures to convert the body end here with a generic
                        // not-responding message.
                        Toast.makeText(IssueOutpassActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(IssueOutpassActivity.this);
                    }
                });
    }
}
