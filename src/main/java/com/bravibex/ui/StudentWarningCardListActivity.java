/*
 * Fetches the students of one class with their card counts for a teacher, subject and card type,
 * lists them, and opens a student's cards on tap. onCreate reads the ids and card type from the
 * extras, sets the title from the card type and wires the adapter, then calls loadStudents. The
 * loadStudents callback replaces the adapter's items and switches between the list and the
 * no-record panel. The ids and card type are shared by the request body and the click handler, so
 * they must be read before either runs.
 */
package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.StudentWarningListAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.Student;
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
 * The students of a class with the counts of their cards of one type ("W" warning, "A"
 * appreciation) per colour, for a teacher and subject. A student opens the cards the teacher gave
 * that student.
 */
public class StudentWarningCardListActivity extends BaseActivity {

    private RecyclerView mRecyclerStudents;
    private RelativeLayout mLayoutNoRecord;
    private StudentWarningListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Read with Bundle.getInt, so a missing extra leaves 0, which is both sent to the server and
     * passed on as "0".
     */
    private int teacherId, subjectId, classId;
    /**
     * Stays "W" unless the card_type extra is present. The same value drives the title, the
     * request and the next screen.
     */
    private String cardType = "W";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_student_warning_card_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            teacherId = extras.getInt("BraviBex.intent.extra.TEACHER_ID");
            subjectId = extras.getInt("BraviBex.intent.extra.SUBID");
            classId = extras.getInt("BraviBex.intent.extra.CLASS_ID");
            if (extras.containsKey("BraviBex.intent.extra.card_type")) {
                cardType = extras.getString("BraviBex.intent.extra.card_type");
            }
        }
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // "W" in any case gives the warning title; every other value, e.g. "A", gives the
        // appreciation title.
        getSupportActionBar().setTitle("W".equalsIgnoreCase(cardType) ? R.string.title_warning_cards : R.string.title_appreciation_cards);

        mRecyclerStudents = findViewById(R.id.recyclerStudents);
        mLayoutNoRecord = findViewById(R.id.relative_no_record);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.no_students);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        // A tap sends FragmentHolderActivity the ids as Strings, the card type unchanged, and
        // PreviousWarningCardFragment's TAG under frag_tag.
        adapter = new StudentWarningListAdapter(false, new StudentWarningListAdapter.OnWarningClickListener() {
            @Override
            public void onItemClick(View view, Student model) {
                // The cards this teacher gave the student, with the student's details on top.
                startActivity(new Intent(StudentWarningCardListActivity.this, FragmentHolderActivity.class)
                        .putExtra("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG)
                        .putExtra("BraviBex.intent.extra.diary_item", model)
                        .putExtra("BraviBex.intent.extra.CALL_FROM", "IssueStudentCard")
                        .putExtra("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId))
                        .putExtra("BraviBex.intent.extra.STUDENT_ID", String.valueOf(model.getStudentId()))
                        .putExtra("BraviBex.intent.extra.card_type", cardType));
            }
        });
        mRecyclerStudents.setHasFixedSize(true);
        mRecyclerStudents.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerStudents.setAdapter(adapter);

        // Runs after the adapter is attached, because the callback fills that adapter.
        loadStudents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing if the screen ends before the request returns.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
    }

    /** Fetches the class's students with their card colours and counts. */
    private void loadStudents() {
        // Without a network only a toast appears; no dialog is shown and the list stays as laid
        // out.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        // The body carries the session's DbCon, the three ids and the card type read in onCreate.
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(this));
        body.addProperty("TeacherId", teacherId);
        body.addProperty("ClassId", classId);
        body.addProperty("SubjectId", subjectId);
        body.addProperty("CardType", cardType);

        ApiClient.getInstance(this).getApiService()
                .getClassStudentCards(AppUtils.getAuthToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Status is matched ignoring case; any other value shows the server's
                            // Message and leaves the list unchanged.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // A missing or JSON-null Students becomes an empty array, so the
                                // loop adds nothing and the no-record panel is shown.
                                JsonArray array = !response.body().has("Students") || response.body().get("Students").isJsonNull()
                                        ? new JsonArray() : response.body().getAsJsonArray("Students");
                                // Parses leniently, with Student's primitive boolean fields
                                // handled by BooleanTypeAdapter.
                                Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                ArrayList<Student> students = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    students.add(gson.fromJson(array.get(i).getAsJsonObject(), Student.class));
                                }
                                // Clearing before adding makes each successful response replace
                                // the list instead of appending to it.
                                adapter.clearItems();
                                adapter.addItems(students);
                                mLayoutNoRecord.setVisibility(students.isEmpty() ? View.VISIBLE : View.GONE);
                                mRecyclerStudents.setVisibility(students.isEmpty() ? View.GONE : View.VISIBLE);
                            } else {
                                Toast.makeText(StudentWarningCardListActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(StudentWarningCardListActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every response path, so the dialog closes on success, on a
                        // refused request and on an HTTP error.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(StudentWarningCardListActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // On a network or conversion failure only a toast appears, and the list is
                        // left as it was.
                        Toast.makeText(StudentWarningCardListActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(StudentWarningCardListActivity.this);
                        }
                    }
                });
    }
}
