/*
 * Shows a finished test's header and one row of marks per student. The header fields come straight
 * from the extras in onCreate, which then passes the TEST_ID extra to loadMarks. loadMarks posts
 * that id with the session's DbCon. On success it inflates one row per element of the reply's
 * Students array into mLayoutMarks, showing the absent text where ObtainedMarks is -1.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A finalized test: its name, date, maximum and average marks from the extras, and each
 * student's marks of the test from getTestDetails, -1 shown as absent.
 */
public class TestDetailActivity extends BaseActivity {

    /**
     * Rows are only appended, and loadMarks runs once per onCreate, so each student appears once.
     */
    private LinearLayout mLayoutMarks;
    private LoadingDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extras are used without a null check, so the screen must be opened with them.
        Bundle extras = getIntent().getExtras();
        // The subtitle reads subject, a dash, then class, e.g. "Maths - 7A". MaxMarks below is
        // read as an int, so it is 0 when missing, while AvgMarks is passed on as a ready-made
        // string.
        getSupportActionBar().setSubtitle(extras.getString("BraviBex.intent.extra.SUBJECT") + " - " + extras.getString("BraviBex.intent.extra.CLASS_NAME"));
        ((TextView) findViewById(R.id.txtTestName)).setText(extras.getString(AppUtils.INTENT_TEST_NAME));
        ((TextView) findViewById(R.id.txtTestDate)).setText(extras.getString("TestDate"));
        ((TextView) findViewById(R.id.txtMaxMarks)).setText(getString(R.string.max_marks, extras.getInt("MaxMarks")));
        ((TextView) findViewById(R.id.txtAvgMarks)).setText(getString(R.string.avg_marks, extras.getString("AvgMarks")));
        mLayoutMarks = findViewById(R.id.layoutMarks);
        progressDialog = new LoadingDialog(this, "Please wait...");
        // The test id is read as a string and sent as a string TestId.
        loadMarks(extras.getString("BraviBex.intent.extra.TEST_ID"));
    }

    /**
     * Fetches the marks of testId and appends a row per student. Offline it only shows a toast;
     * otherwise the dialog stays up until the reply or failure callback dismisses it.
     */
    private void loadMarks(String testId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty("TestId", testId);
        ApiClient.getInstance(this).getApiService()
                .getTestDetails(AppUtils.getAuthToken(this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A successful reply must carry a Students array; each element is
                                // read as an object with Name and ObtainedMarks.
                                for (JsonElement row : response.body().getAsJsonArray("Students")) {
                                    JsonObject student = row.getAsJsonObject();
                                    // Read as a double so fractional marks survive. -1 means
                                    // absent; any other value is printed with String.valueOf, e.g.
                                    // 42 shows as 42.0.
                                    double marks = student.get("ObtainedMarks").getAsDouble();
                                    // Inflated against mLayoutMarks for its layout params but not
                                    // attached until addView below.
                                    View view = getLayoutInflater().inflate(R.layout.adapter_test_marks, mLayoutMarks, false);
                                    ((TextView) view.findViewById(R.id.txtName)).setText(student.get("Name").getAsString());
                                    ((TextView) view.findViewById(R.id.txtMarks)).setText(marks == -1 ? getString(R.string.absent) : String.valueOf(marks));
                                    mLayoutMarks.addView(view);
                                }
                            } else {
                                Toast.makeText(TestDetailActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(TestDetailActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached after both reply branches, so the dialog never stays up after a
                        // response.
                        progressDialog.dismiss(TestDetailActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(TestDetailActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss(TestDetailActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing if the screen goes away while the request is pending.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss(this);
        }
    }
}
