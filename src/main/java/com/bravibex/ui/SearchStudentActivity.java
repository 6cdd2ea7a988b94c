/*
 * Searches students by name on the server and lists the matches, then sends each row action to a
 * matching screen or to a phone call. onCreate binds the views, builds the adapter and wires the
 * search field. searchStudents checks the query, clears the list, posts the request and fills the
 * adapter from the reply. Row taps arrive through the adapter listener, which stores the tapped
 * student in selectedStudent so the call-permission flow can dial that student once
 * onRequestPermissionsResult runs. A profile opened for result that returns RESULT_OK reruns the
 * search.
 */
package com.bravibex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ui.activity.BaseActivity;
import base.network.NetworkUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.SearchStudentAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.db.DbHelper;
import com.bravibex.model.StudentInfo;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.PermissionUtils;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SearchStudentActivity extends BaseActivity {

    /**
     * These four views are assigned by SearchStudentActivity_ViewBinding when ButterKnife.bind
     * runs in onCreate, and set back to null by its unbind.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.imageView)
    ImageView imgCross;
    @BindView(R.id.recyclerSearchStudent)
    RecyclerView mRecyclerView;
    /**
     * Created in onCreate before any search can start; the response callbacks still null-check it
     * before dismissing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built in setupRecyclerView; searchStudents calls adapter.clear, so no search may run before
     * it exists.
     */
    private SearchStudentAdapter adapter;

    /**
     * The last student whose row was acted on. callStudent, the contact-number tap and the
     * permission-result snackbar all read it, so it must be set before a call permission is
     * requested.
     */
    private StudentInfo selectedStudent;

    /**
     * Runs one search for the current field text. The empty check looks at the raw text, so a
     * query of only spaces is still sent. The list is cleared before the request, so a failed or
     * empty reply leaves it blank.
     */
    private void searchStudents() {
        // The keyboard is hidden even when the checks below reject the search.
        hideKeyboard();
        if (TextUtils.isEmpty(edtSearch.getText().toString())) {
            Toast.makeText(SearchStudentActivity.this, "Please enter name to search.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(SearchStudentActivity.this)) {
            Toast.makeText(SearchStudentActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown before the call and dismissed in every branch of both callbacks
        // below.
        loadingDialog.show();
        adapter.clear();
        JsonObject requestData = new JsonObject();
        requestData.addProperty("DbCon", SessionUtils.getDbCon(this));
        requestData.addProperty("IsCord", SessionUtils.isCoordinator(this));
        requestData.addProperty("Searchstring", edtSearch.getText().toString());
        // Only user type 3 sends its own id, parsed as an int; a non-numeric id throws
        // NumberFormatException here. Every other user type sends -1.
        requestData.addProperty("TeacherId", SessionUtils.getUserType(this) == 3 ? Integer.parseInt(SessionUtils.getUserId(this)) : -1);

        // The auth token goes as its own argument and the JSON object as the body; enqueue runs
        // the call off the main thread and delivers the result to the callback.
        Call<JsonObject> call = ApiClient.getInstance(SearchStudentActivity.this).getApiService().searchStudent(AppUtils.getAuthToken(SearchStudentActivity.this), requestData);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> responce) {
                if (responce.isSuccessful()) {
                    if (responce.body() != null) {
                        // A Status of "OK" only dismisses the dialog and returns, leaving the list
                        // cleared. Only "Success" fills the list; any other status shows the
                        // server's Message.
                        if (responce.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            return;
                        } else if (responce.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            // A JSON null Students only shows a toast and leaves mLayoutNoRecord
                            // as it was. An empty array shows both the toast and the no-record
                            // layout.
                            if (!responce.body().get("Students").isJsonNull()) {
                                JsonArray studentsarray = responce.body().getAsJsonArray("Students");
                                ArrayList<StudentInfo> students = new ArrayList<StudentInfo>();
                                if (studentsarray.size() > 0) {
                                    // Lenient parsing, with BooleanTypeAdapter registered for
                                    // primitive boolean, so every boolean field of StudentInfo is
                                    // read through that adapter instead of Gson's default.
                                    Gson gson = new GsonBuilder()
                                            .setLenient()
                                            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                            .create();
                                    for (int i = 0; i < studentsarray.size(); i++) {
                                        StudentInfo studentInfo = gson.fromJson(studentsarray.get(i).getAsJsonObject(), StudentInfo.class);
                                        students.add(studentInfo);
                                    }
                                    adapter.setItems(students);
                                    adapter.refreshItems();
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                } else {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SearchStudentActivity.this, "No record found.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(SearchStudentActivity.this, responce.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SearchStudentActivity.this, responce.message(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached after every non-OK branch of a successful HTTP response, including
                    // the null-body case, so the dialog closes after the toast is posted.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(SearchStudentActivity.this);
                    }
                } else {
                    // Non-2xx HTTP status: the dialog closes and the HTTP reason phrase is shown.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(SearchStudentActivity.this);
                    }
                    Toast.makeText(SearchStudentActivity.this, responce.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Retrofit calls this on network errors or when the reply can't be read as a
                // JsonObject. The list stays cleared.
                if (loadingDialog != null) {
                    loadingDialog.dismiss(SearchStudentActivity.this);
                }
                Toast.makeText(SearchStudentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Tapping the search field does nothing. The cross clears the text, and the TextWatcher in
     * onCreate then hides the cross again.
     */
    @OnClick({R.id.edtSearch, R.id.imageView})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edtSearch:
                break;
            case R.id.imageView:
                edtSearch.setText("");
                break;
        }
    }

    /**
     * Creates the adapter with the row-action listener and attaches it to the list.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new SearchStudentAdapter(new SearchStudentAdapter.OnStudentActionListener() {
            @Override
            public void onStudentAction(View view, StudentInfo student, int pos) {
                // Stored first so the permission paths of case 6 and txt_contactNumber can dial
                // this student after the permission dialog returns.
                selectedStudent = student;
                Intent intent = null;
                Bundle b = null;
                switch (view.getId()) {
                    case R.id.btn_dot:
                        // pos is the chosen entry of the row's dot menu. Values 1 to 5 build an
                        // intent, 6 places a call, and anything else starts nothing.
                        switch (pos) {
                            case 1:
                                b = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, PerformanceActivity.class);
                                b.putInt("BraviBex.intent.extra.STUDENT_ID", student.getStudentId());
                                b.putInt("BraviBex.intent.extra.CLASS_ID", student.getClassId());
                                b.putString("BraviBex.intent.extra.CLASS_NAME", student.getName());
                                b.putString("extra_activity_from", "ParentPerformance");
                                break;
                            case 2:
                                b = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, GalleryActivity.class);
                                b.putString("extra_activity_from", "GalleryAdmin");
                                b.putString("extra_entity_for", "Student");
                                b.putInt("BraviBex.intent.extra.ID", student.getStudentId());
                                b.putString("BraviBex.intent.extra.name", student.getName());
                                break;
                            case 3:
                                b = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                                b.putString("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                                b.putString("BraviBex.intent.extra.STUDENT_ID", String.valueOf(student.getStudentId()));
                                b.putString("BraviBex.intent.extra.CALL_FROM", "Dashboard");
                                break;
                            case 4:
                                b = new Bundle();
                                intent = new Intent(SearchStudentActivity.this, LeaveApplicationsActivity.class);
                                b.putInt("BraviBex.intent.extra.STUDENT_ID", student.getStudentId());
                                b.putString("BraviBex.intent.extra.CALL_FROM", "StudentLeaves");
                                break;
                            case 5:
                                DbHelper helper = new DbHelper();
                                b = new Bundle();
                                // The stored IsEasyFee flag picks which fee screen opens; either
                                // screen gets only the admission number.
                                intent = (helper.getBooleanValue(SearchStudentActivity.this, "IsEasyFee")) ? new Intent(SearchStudentActivity.this, AdminEasyFeeDetailsActivity.class) : new Intent(SearchStudentActivity.this, FeeDetailsActivity.class);
                                b.putString("BraviBex.intent.extra.Student Admission Code", student.getAdmissionNo());
                                break;
                            case 6:
                                // Case 6 and txt_contactNumber both leave intent null, so the
                                // launch check at the end skips them. With the permission granted,
                                // case 6 calls through callStudent while the contact-number tap
                                // uses AppUtils.dialPhone.
                                if (PermissionUtils.hasPermissions(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                    callStudent(selectedStudent);
                                } else if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                                    // LENGTH_INDEFINITE keeps the rationale until the user acts
                                    // on it.
                                    Snackbar.make(mRecyclerView, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    requestCallPermission();
                                                }
                                            }).show();
                                } else {
                                    requestCallPermission();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case R.id.btn_homework:
                        b = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        b.putString("BraviBex.intent.extra.frag_tag", PreviousHomeworkFragment.TAG);
                        b.putInt("BraviBex.intent.extra.STUDENT_ID", student.getStudentId());
                        b.putString("BraviBex.intent.extra.name", student.getName());
                        b.putString("extra_activity_from", "Admin Student List");
                        break;
                    case R.id.btn_notice:
                        b = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        b.putString("BraviBex.intent.extra.frag_tag", "PreviousNoticeFragment");
                        b.putString("BraviBex.intent.extra.PARENT_ID", String.valueOf(student.getParentId()));
                        b.putString("BraviBex.intent.extra.name", student.getName());
                        break;
                    case R.id.btn_attandance:
                        b = new Bundle();
                        intent = new Intent(SearchStudentActivity.this, FragmentHolderActivity.class);
                        b.putString("BraviBex.intent.extra.frag_tag", "AttendanceReport");
                        b.putInt("BraviBex.intent.extra.STUDENT_ID", student.getStudentId());
                        b.putString("BraviBex.intent.extra.name", student.getName());
                        b.putString("extra_activity_from", "Admin Student List");
                        break;
                    case R.id.txt_contactNumber:
                        if (PermissionUtils.hasPermissions(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                            AppUtils.dialPhone(SearchStudentActivity.this, selectedStudent.getContactNumber());
                        } else if (PermissionUtils.shouldShowRationale(SearchStudentActivity.this, PermissionUtils.CALL_PERMISSIONS)) {
                            Snackbar.make(mRecyclerView, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(android.R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestCallPermission();
                                        }
                                    }).show();
                        } else {
                            requestCallPermission();
                        }

                        break;
                    default:
                        // Any other view id opens the profile for result with the student
                        // attached; request code 200 is matched in onActivityResult.
                        Intent profileIntent = new Intent(SearchStudentActivity.this, ProfileActivityNew.class);
                        startActivityForResult(profileIntent.putExtra("BraviBex.intent.extra.STUDENT_ID", student.getStudentId())
                                .putExtra("BraviBex.intent.extra.diary_item", student), 200);
                        break;
                }

                // Only branches that built an intent launch here, with b attached when one was
                // created.
                if (intent != null) {
                    startActivity(b != null ? intent.putExtras(b) : intent);
                }
            }
        });

        // Vertical list, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    private void requestCallPermission() {
        // Request code 4 is the one onRequestPermissionsResult handles. The lint suppression
        // covers Activity.requestPermissions, which exists only from API 23.
        this.requestPermissions(PermissionUtils.CALL_PERMISSIONS, 4);
    }

    @SuppressLint("MissingPermission")
    public void callStudent(StudentInfo studentInfo) {
        // ACTION_CALL places the call directly instead of opening the dialer; case 6 checks
        // CALL_PERMISSIONS before calling this.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Colons are removed and the result trimmed. When the number is comma-separated, only the
        // first part is used: ": 9876543210,9123456789" becomes "9876543210".
        String number = studentInfo.getContactNumber().replace(":", "").trim();
        if (number.contains(",")) {
            String[] arr = number.split(",");
            number = arr[0];
        }
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the profile request above. Any other result leaves the list unchanged.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            searchStudents();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_student;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, since everything below reads the bound views.
        ButterKnife.bind(this);
        // Created before the intent-driven search further down, which shows this dialog.
        loadingDialog = new LoadingDialog(this, "Please wait...");
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Student Search");
        }
        AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, this);
        // This GO listener is replaced by the one set further down, because
        // setOnEditorActionListener keeps only the last listener.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    searchStudents();
                }
                return true;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cross shows only while the field holds text.
                if (s.length() > 0) {
                    imgCross.setVisibility(View.VISIBLE);
                } else {
                    imgCross.setVisibility(View.GONE);
                }

            }
        });

        setupRecyclerView();
        // A name passed in the extras fills the field and searches at once. This relies on the
        // adapter from setupRecyclerView and the dialog created above.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("BraviBex.intent.extra.name")) {
            edtSearch.setText(getIntent().getExtras().getString("BraviBex.intent.extra.name"));
            searchStudents();
        }
        // From here on only the keyboard's search action starts a search. Other actions return
        // false, so the field's default handling still runs.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchStudents();
                    return true;
                }
                return false;
            }
        });
        // Keeps the keyboard closed when the screen opens, even when the field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes go to the superclass; only code 4, from requestCallPermission, is
        // handled here.
        if (requestCode != 4) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Snackbar snackbar;
        // verifyPermissions checks grantResults for the call permissions just requested.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            // The number is dialed when the snackbar appears, using the student tapped before the
            // prompt.
            snackbar = Snackbar.make(mRecyclerView, "Permission granted.", Snackbar.LENGTH_SHORT);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                    AppUtils.dialPhone(SearchStudentActivity.this, selectedStudent.getContactNumber());
                }
            }).show();
            return;
        }
        // On denial nothing is dialed.
        snackbar = Snackbar.make(mRecyclerView, "Permissions not granted. ", Snackbar.LENGTH_LONG);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }
        }).show();
    }
}
