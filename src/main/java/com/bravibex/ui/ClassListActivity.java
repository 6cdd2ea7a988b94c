/*
 * Fetches the class list once in onCreate, turns each server row into a ClassItem plus a display
 * name, and shows the names in a ListView. Three parallel lists hold each row's typed item, raw
 * JSON and label at the same index. A tap passes the item and raw row at the tapped position to
 * openClass, which chooses the target screen from the mode read from the intent.
 */
package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.ClassItem;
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
 * Chooser of the classes getClasses lists. Opened with extra_activity_from "Online Schedule",
 * a picked class opens AddOnlineScheduleActivity with that class (and the subject the class row
 * carries, if any) as Strings; otherwise it opens the students of that class.
 */
public class ClassListActivity extends BaseActivity {

    /**
     * Compared case-insensitively with the extra_activity_from extra.
     */
    private static final String FROM_ONLINE_SCHEDULE = "Online Schedule";

    private ListView mListClasses;
    private RelativeLayout mLayoutNoRecord;
    private LoadingDialog loadingDialog;
    /**
     * classes, rows and names are parallel lists: index i in each describes the same server row
     * and matches ListView position i. showClasses clears and refills all three together.
     */
    private final ArrayList<ClassItem> classes = new ArrayList<>();
    /** The class rows as the server sent them, for the optional SubjectId / SubjectName. */
    private final ArrayList<JsonObject> rows = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    /**
     * The adapter wraps names directly, so changing names and then calling notifyDataSetChanged is
     * enough to refresh the list.
     */
    private ArrayAdapter<String> classAdapter;
    private boolean forOnlineSchedule;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar setup is skipped when the layout has no toolbar.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle(R.string.class_list_title);
        }
        loadingDialog = new LoadingDialog(this, "Please wait...");
        // Calling equalsIgnoreCase on the constant makes a missing extra (null) give false, which
        // selects the student-list path.
        forOnlineSchedule = FROM_ONLINE_SCHEDULE.equalsIgnoreCase(getIntent().getStringExtra("extra_activity_from"));

        mListClasses = findViewById(R.id.listClasses);
        mLayoutNoRecord = findViewById(R.id.relative_no_record);
        classAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        mListClasses.setAdapter(classAdapter);
        mListClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes both classes and rows, which holds only while the
                // parallel lists stay in step.
                openClass(classes.get(position), rows.get(position));
            }
        });

        loadClasses();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
        super.onDestroy();
    }

    private void openClass(ClassItem classItem, JsonObject row) {
        if (forOnlineSchedule) {
            // Here the class id is passed as a String, while the student-list branch passes the
            // same extra key as the ClassItem's own value.
            Intent intent = new Intent(this, AddOnlineScheduleActivity.class)
                    .putExtra("BraviBex.intent.extra.CLASS_ID", String.valueOf(classItem.getClassId()));
            // SUBID is added only when the row has a non-null SubjectId, so
            // AddOnlineScheduleActivity may receive no subject at all.
            if (row.has("SubjectId") && !row.get("SubjectId").isJsonNull()) {
                intent.putExtra("BraviBex.intent.extra.SUBID", row.get("SubjectId").getAsString());
            }
            startActivity(intent);
        } else {
            // FragmentHolderActivity is told by frag_tag which fragment to show, along with the
            // class id and name.
            startActivity(new Intent(this, FragmentHolderActivity.class)
                    .putExtra("BraviBex.intent.extra.frag_tag", "StudentListFragment")
                    .putExtra("BraviBex.intent.extra.CLASS_ID", classItem.getClassId())
                    .putExtra("BraviBex.intent.extra.CLASS_NAME", classItem.getClassName()));
        }
    }

    /** Same body as the timetable's class filter: a type-3 coordinator's own classes, else all. */
    private void loadClasses() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();

        JsonObject json = new JsonObject();
        json.addProperty("DbCon", SessionUtils.getDbCon(this));
        // The coordinator's own user id filters the classes; every other user sends -1.
        if (SessionUtils.getUserType(this) == 3 && SessionUtils.isCoordinator(this)) {
            json.addProperty("Id", SessionUtils.getUserId(this));
        } else {
            json.addProperty("Id", -1);
        }

        ApiClient.getInstance(this)
                .getApiService()
                .getClasses(AppUtils.getAuthToken(this), json)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                showClasses(response.body().getAsJsonArray("Classes"));
                            } else {
                                Toast.makeText(ClassListActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ClassListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // The null check mirrors onDestroy, which may already have dismissed the
                        // dialog.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(ClassListActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(ClassListActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(ClassListActivity.this);
                        }
                    }
                });
    }

    private void showClasses(JsonArray result) {
        classes.clear();
        rows.clear();
        names.clear();
        // The Gson instance is lenient and uses BooleanTypeAdapter for boolean fields. It is
        // rebuilt on each call.
        Gson gson = new GsonBuilder().setLenient()
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .create();
        // A missing Classes array (null) skips the loop, so the no-record view is shown.
        for (int i = 0; result != null && i < result.size(); i++) {
            JsonObject row = result.get(i).getAsJsonObject();
            ClassItem classItem = gson.fromJson(row, ClassItem.class);
            classes.add(classItem);
            rows.add(row);
            // A class "7A" with subject "Maths" is labelled "7A - Maths"; a missing, null or empty
            // SubjectName leaves just "7A".
            String subject = row.has("SubjectName") && !row.get("SubjectName").isJsonNull() ? row.get("SubjectName").getAsString() : "";
            names.add(TextUtils.isEmpty(subject) ? classItem.getClassName() : classItem.getClassName() + " - " + subject);
        }
        classAdapter.notifyDataSetChanged();
        // Exactly one of the no-record view and the list is visible, depending on whether any
        // class was loaded.
        mLayoutNoRecord.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
        mListClasses.setVisibility(classes.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
