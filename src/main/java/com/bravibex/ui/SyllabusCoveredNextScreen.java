/*
 * Lists the syllabus topics covered for one class and subject. onCreate reads the teacher-class,
 * class and subject ids from the extras into fields and sets the class name as subtitle. It then
 * wires an empty adapter to a vertical list and calls loadSyllabus once. loadSyllabus posts those
 * three ids with the session's DbCon. On a successful reply it maps each Syllabus object to a
 * SyllabusItem, hands the list to the adapter and switches between the list and the no-record
 * layout.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.adapter.SyllabusCoveredAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.SyllabusItem;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * The syllabus covered in a class for one subject: each topic with how many times it was taken.
 * Opened from a timetable period with its teacher-class, class and subject ids and
 * "class-subject" as CLASS_NAME.
 */
public class SyllabusCoveredNextScreen extends BaseActivity {

    private RecyclerView mRecyclerSyllabus;
    private RelativeLayout mLayoutNoRecord;
    private SyllabusCoveredAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Each is 0 when its extra is missing or there are no extras at all, and that 0 is sent to the
     * server unchanged.
     */
    private int teacherClassId, classId, subjectId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_syllabus_covered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null without extras, which leaves the toolbar with no subtitle.
        String className = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            teacherClassId = extras.getInt("BraviBex.intent.extra.TEACHER_CLASS_ID");
            classId = extras.getInt("BraviBex.intent.extra.CLASS_ID");
            subjectId = extras.getInt("BraviBex.intent.extra.SUBJECT");
            className = extras.getString("BraviBex.intent.extra.CLASS_NAME");
        }
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_syllabus_covered);
        getSupportActionBar().setSubtitle(className);

        mRecyclerSyllabus = findViewById(R.id.recyclerSyllabus);
        mLayoutNoRecord = findViewById(R.id.relative_no_record);
        // Made before loadSyllabus, which shows it straight away.
        loadingDialog = new LoadingDialog(this, "Please wait...");

        // A topic is only listed; a tap opens nothing.
        adapter = new SyllabusCoveredAdapter(null);
        // Tells RecyclerView its own size does not depend on the adapter's content, so item
        // changes need not re-measure the list.
        mRecyclerSyllabus.setHasFixedSize(true);
        mRecyclerSyllabus.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerSyllabus.setAdapter(adapter);

        // Called once with no retry, so a failed or offline load leaves the screen as laid out
        // until it is reopened.
        loadSyllabus();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the screen is destroyed while the request is still pending.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
    }

    /** Fetches the topics covered for the class and subject. */
    private void loadSyllabus() {
        // Offline, no request is made and neither the list nor the no-record layout is toggled.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(this));
        body.addProperty("TeacherClassId", teacherClassId);
        body.addProperty("ClassId", classId);
        body.addProperty("SubjectId", subjectId);

        ApiClient.getInstance(this).getApiService()
                .getSyllabusCovered(AppUtils.getAuthToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A missing or JSON-null Syllabus counts as no topics, so the
                                // no-record layout shows instead of a parsing error.
                                JsonArray array = !response.body().has("Syllabus") || response.body().get("Syllabus").isJsonNull()
                                        ? new JsonArray() : response.body().getAsJsonArray("Syllabus");
                                // Gson fills each SyllabusItem from the matching JSON field names;
                                // an array element that is not an object makes getAsJsonObject
                                // throw.
                                Gson gson = new Gson();
                                ArrayList<SyllabusItem> items = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    items.add(gson.fromJson(array.get(i).getAsJsonObject(), SyllabusItem.class));
                                }
                                // All parsed items reach the adapter in one call after the loop.
                                adapter.addItems(items);
                                // Exactly one of the two views is visible: 0 items shows the
                                // no-record layout and hides the list, while 3 items does the
                                // reverse.
                                mLayoutNoRecord.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                                mRecyclerSyllabus.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                            } else {
                                Toast.makeText(SyllabusCoveredNextScreen.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SyllabusCoveredNextScreen.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after every reply branch; onFailure dismisses on its own.
                        loadingDialog.dismiss(SyllabusCoveredNextScreen.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(SyllabusCoveredNextScreen.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss(SyllabusCoveredNextScreen.this);
                    }
                });
    }
}
