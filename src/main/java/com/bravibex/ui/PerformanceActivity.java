/*
 * Loads one student's subjects from the server, lists them, and forwards a tapped subject to
 * PerformanceTabActivity. onCreate reads the ids and name from the extras, sets the title and
 * wires the adapter, then calls loadSubjects. The loadSubjects callback fills the adapter and uses
 * showList to switch between the list and the no-record panel. The values read from the extras are
 * shared by the click listener and the request body, so both must run after the extras are read.
 * The loading dialog is shown for the request and dismissed when the request returns or fails, and
 * again in onDestroy.
 */
package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.StudentSubjectAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.StudentSubject;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Lists one student's subjects with the student's performance in each. A tap on a subject opens
 * its test results in PerformanceTabActivity. The callers send STUDENT_ID and CLASS_ID as ints
 * and the student's name under CLASS_NAME.
 */
public class PerformanceActivity extends BaseActivity {

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.headerbar)
    LinearLayout mLayout;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * studentId and classId are read with Bundle.getInt, so a missing key leaves 0, which is then
     * sent both in the request and to PerformanceTabActivity.
     */
    private int studentId;
    private int classId;
    /**
     * Holds the student's name despite its key. It is null when not sent, in which case the title
     * has no suffix and null is passed on.
     */
    private String className;
    /**
     * Only passed on unchanged to PerformanceTabActivity; this screen never reads it otherwise.
     */
    private String activityFrom;
    private StudentSubjectAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_performance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields; mRecyclerView and the other views stay null until this runs.
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentId = extras.getInt("BraviBex.intent.extra.STUDENT_ID");
            classId = extras.getInt("BraviBex.intent.extra.CLASS_ID");
            className = extras.getString("BraviBex.intent.extra.CLASS_NAME");
            activityFrom = extras.getString("extra_activity_from");
        }

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            // With a name, e.g. className "X", the title becomes the performance_title text
            // followed by " - X". An empty or null name leaves the plain title.
            getSupportActionBar().setTitle(!TextUtils.isEmpty(className)
                    ? getString(R.string.performance_title) + " - " + className
                    : getString(R.string.performance_title));
        }

        adapter = new StudentSubjectAdapter(new StudentSubjectAdapter.OnSubjectClickListener() {
            @Override
            public void onSubjectClick(View view, StudentSubject subject, int position) {
                // PerformanceTabActivity reads every id as a String.
                Intent intent = new Intent(PerformanceActivity.this, PerformanceTabActivity.class);
                intent.putExtra("BraviBex.intent.extra.SUBJECT", subject.getSubjectName());
                intent.putExtra("BraviBex.intent.extra.SUBID", String.valueOf(subject.getSubjectId()));
                intent.putExtra("BraviBex.intent.extra.STUDENT_ID", String.valueOf(studentId));
                intent.putExtra("BraviBex.intent.extra.CLASS_ID", String.valueOf(classId));
                // The name and activityFrom are forwarded exactly as received, so either may
                // arrive as null.
                intent.putExtra("BraviBex.intent.extra.CLASS_NAME", className);
                intent.putExtra("extra_activity_from", activityFrom);
                startActivity(intent);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        // Runs last, after the adapter is attached, because the callback hands its result to
        // adapter.setItems.
        loadSubjects();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the screen ends mid-request.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
        super.onDestroy();
    }

    /** Shows the list, or the no-record panel in its place when there are no subjects. */
    private void showList(boolean hasItems) {
        mLayoutNoRecord.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        mRecyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        mLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
    }

    private void loadSubjects() {
        // Without a network only a toast is shown. The dialog never appears, and neither the list
        // nor the no-record panel changes visibility.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();

        // The body carries the session's DbCon with the two ids; with no extras both ids are 0.
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(this));
        body.addProperty("StudentId", studentId);
        body.addProperty("ClassId", classId);

        ApiClient.getInstance(this).getApiService().getStudentSubjects(AppUtils.getAuthToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Retrofit runs this on the main thread, so the views and adapter are
                        // touched directly. An HTTP error or empty body shows response.message()
                        // instead.
                        if (response.isSuccessful() && response.body() != null) {
                            // Status is compared ignoring case, so "SUCCESS" also counts. Any
                            // other value shows the server's Message and leaves the list as it
                            // was.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                ArrayList<StudentSubject> subjects = new ArrayList<>();
                                // A missing or JSON-null Subjects yields an empty list, which
                                // still replaces the adapter's items and brings up the no-record
                                // panel.
                                if (response.body().has("Subjects") && !response.body().get("Subjects").isJsonNull()) {
                                    JsonArray array = response.body().getAsJsonArray("Subjects");
                                    // Parses leniently and handles primitive boolean fields with
                                    // BooleanTypeAdapter. One Gson is built per response and
                                    // reused for every element.
                                    Gson gson = new GsonBuilder().setLenient()
                                            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                    for (int i = 0; i < array.size(); i++) {
                                        subjects.add(gson.fromJson(array.get(i).getAsJsonObject(), StudentSubject.class));
                                    }
                                }
                                adapter.setItems(subjects);
                                showList(!subjects.isEmpty());
                            } else {
                                Toast.makeText(PerformanceActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(PerformanceActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached on every response path, so the dialog closes whether the list
                        // was filled, the server refused, or the HTTP call failed.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(PerformanceActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Covers network and conversion failures; the list is left untouched.
                        Toast.makeText(PerformanceActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(PerformanceActivity.this);
                        }
                    }
                });
    }
}
