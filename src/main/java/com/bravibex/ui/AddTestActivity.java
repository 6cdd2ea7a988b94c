/*
 * Loads either an existing test with its marks or a class's students in roll-number order, shows
 * one marks row per student, and on Save checks the form and posts the whole test back. onCreate
 * reads the extras and calls loadTest, whose success answer goes to showTest. showTest fills the
 * form and replaces students, which saveTest later walks by index against the children of
 * mLayoutMarks. pickDate sets testDate, which validateInput requires before saveTest may use it.
 * Both network calls share one LoadingDialog, shown before each call and dismissed on every
 * callback branch.
 */
package com.bravibex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;

/**
 * Adds a class test of CLASS_ID in subject SUBID, or with TEST_ID edits that test: its title,
 * date, total marks, each student's marks (left blank: absent, sent as -1) and whether it is
 * finalized. It finishes with RESULT_OK once the server has saved it.
 */
public class AddTestActivity extends BaseActivity {

    private EditText mEdtTitle;
    private TextView mTxtDate;
    private EditText mEdtTotalMarks;
    private CheckBox mChkFinalize;
    private LinearLayout mLayoutMarks;
    /**
     * Shared by the load and the save call, and also dismissed in onDestroy if a call is still
     * pending.
     */
    private LoadingDialog progressDialog;
    private String classId;
    private String subjectId;
    /** Null for a new test. */
    private String testId;
    /** The chosen date, null until picked. */
    private Calendar testDate;
    /** The students shown, one row each in mLayoutMarks in the same order. */
    private JsonArray students = new JsonArray();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_test;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // getExtras() is used without a null check, so the caller must always pass extras; without
        // TEST_ID, testId stays null and the screen adds a new test.
        classId = extras.getString("BraviBex.intent.extra.CLASS_ID");
        subjectId = extras.getString("BraviBex.intent.extra.SUBID");
        testId = extras.getString("BraviBex.intent.extra.TEST_ID");
        // Shows as "SUBJECT - CLASS_NAME", e.g. subject "Maths" and class "7A" give "Maths - 7A".
        getSupportActionBar().setSubtitle(extras.getString("BraviBex.intent.extra.SUBJECT") + " - " + extras.getString("BraviBex.intent.extra.CLASS_NAME"));

        mEdtTitle = findViewById(R.id.edtTitle);
        mTxtDate = findViewById(R.id.txtDate);
        mEdtTotalMarks = findViewById(R.id.edtTotalMarks);
        mChkFinalize = findViewById(R.id.chkFinalize);
        mLayoutMarks = findViewById(R.id.layoutMarks);
        progressDialog = new LoadingDialog(this, "Please wait...");
        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveTest runs only after validateInput passes, so it can rely on a title, a
                // chosen date and a total marks text being present.
                if (validateInput()) {
                    saveTest();
                }
            }
        });
        // Called last so that every view field is bound before the asynchronous answer reaches
        // showTest.
        loadTest();
    }

    /** The test with its marks when editing, else the class's students. */
    private void loadTest() {
        // Without a network the form stays empty and students keeps its empty array, so a later
        // save would send an empty Marks list.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        Call<JsonObject> call;
        // Editing asks for the test details, which include the students and their marks; adding
        // asks only for the class's students, sorted by roll number.
        if (testId != null) {
            params.addProperty("TestId", testId);
            call = ApiClient.getInstance(this).getApiService().getTestDetails(AppUtils.getAuthToken(this), params);
        } else {
            params.addProperty("ClassId", classId);
            params.addProperty("SortBy", "RollNo");
            call = ApiClient.getInstance(this).getApiService().getStudentList(AppUtils.getAuthToken(this), params);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared case-insensitively; any other status shows the server's
                    // Message and leaves the form as it is.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        showTest(response.body());
                    } else {
                        Toast.makeText(AddTestActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddTestActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed after every response branch, just as in onFailure, so it
                // never stays up once the call ends.
                progressDialog.dismiss(AddTestActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(AddTestActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss(AddTestActivity.this);
            }
        });
    }

    private void showTest(JsonObject answer) {
        // Only the details answer has a Test object; for a student list the title, date, marks and
        // checkbox keep whatever the user has entered.
        if (answer.has("Test")) {
            JsonObject test = answer.getAsJsonObject("Test");
            mEdtTitle.setText(test.get("TestTitle").getAsString());
            testDate = Calendar.getInstance();
            // The server date is parsed as month/day/year, and the same pattern is used again in
            // saveTest, so the value survives a round trip unchanged.
            testDate.setTime(DateUtils.parseDate("MM/dd/yyyy", test.get("DateOfTest").getAsString()));
            mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", testDate.getTime()));
            mEdtTotalMarks.setText(test.get("TotalMarks").getAsString());
            mChkFinalize.setChecked(test.get("IsFinalize").getAsBoolean());
        }
        // students is replaced as a whole; element i of this array and child i of mLayoutMarks
        // must describe the same student, because saveTest pairs them by index.
        students = answer.getAsJsonArray("Students");
        // Clearing the rows first keeps a repeated load from adding a second set of rows.
        mLayoutMarks.removeAllViews();
        for (JsonElement row : students) {
            JsonObject student = row.getAsJsonObject();
            // Inflating with the parent but attach=false gives the row mLayoutMarks' layout
            // params; addView below attaches it.
            View view = getLayoutInflater().inflate(R.layout.adapter_add_test_marks, mLayoutMarks, false);
            ((TextView) view.findViewById(R.id.txtName)).setText(student.get("Name").getAsString());
            // A stored -1 leaves the box blank. Because the value is read as a double, a mark of
            // 45 shows as "45.0".
            if (student.has("ObtainedMarks") && student.get("ObtainedMarks").getAsDouble() != -1) {
                ((EditText) view.findViewById(R.id.edtMarks)).setText(String.valueOf(student.get("ObtainedMarks").getAsDouble()));
            }
            mLayoutMarks.addView(view);
        }
    }

    private void pickDate() {
        // The picker opens on the chosen date if there is one, else on today.
        Calendar shown = testDate == null ? Calendar.getInstance() : testDate;
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar keeps today's time of day; only year, zero-based month and day
                // are replaced, as Calendar.set expects them.
                testDate = Calendar.getInstance();
                testDate.set(year, monthOfYear, dayOfMonth);
                mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", testDate.getTime()));
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.show(getSupportFragmentManager(), "Datepickerdialog");
        // Styling is applied after show, to the dialog that is now displayed.
        AppUtils.styleDatePicker(this, dialog);
    }

    private boolean validateInput() {
        // The text is trimmed, so a title made only of spaces is rejected.
        if (TextUtils.isEmpty(mEdtTitle.getText().toString().trim())) {
            Toast.makeText(this, "Please enter test title.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (testDate == null) {
            Toast.makeText(this, "Please choose test date.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Total marks is checked only for being non-empty here.
        if (TextUtils.isEmpty(mEdtTotalMarks.getText().toString().trim())) {
            Toast.makeText(this, "Please enter total marks.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void saveTest() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonArray marks = new JsonArray();
        // Each marks box is read from child i of mLayoutMarks and paired with student i, which
        // relies on showTest building the rows in array order.
        for (int i = 0; i < students.size(); i++) {
            String obtained = ((EditText) mLayoutMarks.getChildAt(i).findViewById(R.id.edtMarks)).getText().toString().trim();
            JsonObject mark = new JsonObject();
            mark.add("StudentId", students.get(i).getAsJsonObject().get("StudentId"));
            // A blank box is sent as -1; otherwise the text is parsed as a double, e.g. "18.5"
            // becomes 18.5.
            mark.addProperty("ObtainedMarks", TextUtils.isEmpty(obtained) ? -1 : Double.parseDouble(obtained));
            marks.add(mark);
        }
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty("ClassId", classId);
        params.addProperty("SubjectId", subjectId);
        params.addProperty("TestTitle", mEdtTitle.getText().toString().trim());
        // The date is formatted in the same month/day/year pattern that showTest parses.
        params.addProperty("DateOfTest", DateUtils.formatDate("MM/dd/yyyy", testDate.getTime()));
        // Total marks is sent as an integer, e.g. "50" becomes 50.
        params.addProperty("TotalMarks", Integer.parseInt(mEdtTotalMarks.getText().toString().trim()));
        params.addProperty("IsFinalize", mChkFinalize.isChecked());
        params.add("Marks", marks);

        Call<JsonObject> call;
        // An existing test sends its TestId to updateTest; a new test goes to addTest without one.
        if (testId != null) {
            params.addProperty("TestId", testId);
            call = ApiClient.getInstance(this).getApiService().updateTest(AppUtils.getAuthToken(this), params);
        } else {
            call = ApiClient.getInstance(this).getApiService().addTest(AppUtils.getAuthToken(this), params);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // The screen closes with RESULT_OK only when the status is Success; any
                        // other outcome shows a message and leaves the form open so the user can
                        // try again.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(AddTestActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddTestActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss(AddTestActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(AddTestActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss(AddTestActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog is null-checked because onDestroy can run on a path where onCreate never
        // reached its creation.
        if (progressDialog != null) {
            progressDialog.dismiss(this);
        }
    }
}
