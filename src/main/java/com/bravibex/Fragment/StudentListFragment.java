/*
 * Shows a class's students in a searchable, sortable list and sends each row action to another
 * screen. onCreateView binds the views, reads the class id and builds the adapter, whose listener
 * turns the tapped view id into an Intent (for the dot menu, the position picks the entry). It
 * then either shows a list passed in the arguments or fetches one through loadStudents. The
 * students field holds the full list: search and the name sort rebuild the adapter from it, while
 * the roll-number sort fetches again from the server. selectedStudent keeps the last tapped row so
 * the permission result can call that student later.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import butterknife.BindView;
import butterknife.OnClick;

import com.bravibex.R;
import com.bravibex.adapter.AllStudentAdapterNew;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.db.DbHelper;
import com.bravibex.dialog.SortStudentDialog;
import com.bravibex.model.InfoItem;
import com.bravibex.model.Student;
import com.bravibex.ui.AdminEasyFeeDetailsActivity;
import com.bravibex.ui.FeeDetailsActivity;
import com.bravibex.ui.FragmentHolderActivity;
import com.bravibex.ui.GalleryActivity;
import com.bravibex.ui.LeaveApplicationsActivity;
import com.bravibex.ui.OutpassActivity;
import com.bravibex.ui.PerformanceActivity;
import com.bravibex.ui.ProfileActivityNew;
import com.bravibex.ui.widget.InfoDialog;
import com.bravibex.utils.SessionUtils;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.PermissionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Comparator;

public class StudentListFragment extends BackPressListener {

    @BindView(android.R.id.empty)
    TextView mTxtEmpty;

    @BindView(R.id.recyclerTime)
    RecyclerView mRecyclerTime;

    @BindView(R.id.date)
    TextView mTxtDate;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.edtSearch)
    EditText edtSearch;
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    private Context context;
    /**
     * Stays true unless the list came in through the arguments; onCreateOptionsMenu adds the info
     * icon only while it is true.
     */
    private boolean firstLoad = true;
    private int classId;
    private AllStudentAdapterNew adapter;

    /**
     * Sent as SortBy in the request body, so the server decides the order for "RollNo"; "Name" is
     * only applied locally.
     */
    private String sortBy = "RollNo";
    /**
     * 1 for roll number and 2 for name; it is passed to SortStudentDialog so the dialog can show
     * the current choice.
     */
    private int sortMode = 1;
    /**
     * Full, unfiltered list: search builds new lists from it and never changes it, so clearing the
     * search can restore every row.
     */
    private ArrayList<Student> students;
    /**
     * Set on every row action and read later by the call paths and by onRequestPermissionsResult.
     */
    private Student selectedStudent;
    private LoadingDialog loadingDialog;

    /**
     * Reached through the debounced listener set up in the view binding; the fab is the only id
     * handled.
     */
    @OnClick(R.id.fab)
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                showSortDialog();
                break;
        }
    }

    /**
     * "RollNo" reloads from the server with the new sortBy. "Name" sorts the students held in
     * memory and redraws them without a request.
     */
    private void showSortDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        new SortStudentDialog(sortMode, new SortStudentDialog.OnSortSelectedListener() {
            @Override
            public void onSortSelected(String sortVal) {
                switch (sortVal) {
                    case "RollNo":
                        sortMode = 1;
                        sortBy = sortVal;
                        loadStudents();
                        break;

                    case "Name":
                        // Before the list has come (or offline) there is nothing to sort.
                        if (students == null) break;
                        sortBy = sortVal;
                        sortMode = 2;
                        // Sorts students in place using lower-cased names, so "amit" comes before
                        // "Bina". Later searches filter this same list, so the name order holds
                        // until the next server load replaces it.
                        java.util.Collections.sort(students, new Comparator<Student>() {
                            @Override
                            public int compare(Student abc, Student xyz) {
                                return abc.getName().toLowerCase().compareTo(xyz.getName().toLowerCase());
                            }
                        });

                        // Clear then add replaces the rows instead of appending the sorted copy
                        // after the old ones.
                        adapter.clearItems();
                        adapter.addItems(students);
                        break;

                }
            }
        }).show(fragmentManager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with a timetable screen, so the time list and date are hidden and
        // the search box and fab are shown.
        View view = inflater.inflate(R.layout.activity_all_teacher_timetable, container, false);
        bindViews(view);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerTime.setVisibility(View.GONE);
        mTxtDate.setVisibility(View.GONE);
        edtSearch.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);

        AppUtils.setSearchIcon(edtSearch, R.drawable.ic_search_black_24dp, getActivity());

        // classId stays 0 when getArguments() is null.
        if (getArguments() != null) {
            classId = getArguments().getInt("BraviBex.intent.extra.CLASS_ID");
        }

        mRecyclerView.setHasFixedSize(true);
        // v is the view tapped inside a row. For btn_dot the position value is read as the chosen
        // menu entry, 1 to 7, not as a list index.
        adapter = new AllStudentAdapterNew(new AllStudentAdapterNew.OnStudentActionListener() {
            @Override
            public void onAction(View v, Student singleItem, int position) {

                selectedStudent = singleItem;

                // Each case fills intent and extras and the block after the switch starts them.
                // Cases that start an activity themselves, return early or only deal with
                // permissions leave intent null.
                Bundle extras = null;
                Intent intent = null;

                switch (v.getId()) {

                    // The frag_tag string tells FragmentHolderActivity which fragment to host, and
                    // the student id and name go along with it.
                    case R.id.btn_attandance:
                        intent = new Intent(context, FragmentHolderActivity.class);
                        extras = new Bundle();
                        extras.putString("BraviBex.intent.extra.frag_tag", "AttendanceReport");

                        extras.putInt("BraviBex.intent.extra.STUDENT_ID", singleItem.getStudentId());
                        extras.putString("BraviBex.intent.extra.name", singleItem.getName());
                        extras.putString("extra_activity_from", "Admin Student List");
                        break;

                    case R.id.btn_homework:
                        intent = new Intent(context, FragmentHolderActivity.class);
                        extras = new Bundle();
                        extras.putString("BraviBex.intent.extra.frag_tag", PreviousHomeworkFragment.TAG);
                        extras.putString("extra_activity_from", "Admin Student List");
                        extras.putInt("BraviBex.intent.extra.STUDENT_ID", singleItem.getStudentId());
                        extras.putString("BraviBex.intent.extra.name", singleItem.getName());

                        break;

                    // Notices are looked up by the parent's id, not the student's, and no
                    // activity-from value is sent.
                    case R.id.btn_notice:
                        intent = new Intent(context, FragmentHolderActivity.class);
                        extras = new Bundle();

                        extras.putString("BraviBex.intent.extra.frag_tag", "PreviousNoticeFragment");
                        extras.putString("BraviBex.intent.extra.PARENT_ID", singleItem.getParentId());
                        extras.putString("BraviBex.intent.extra.name", singleItem.getName());

                        break;

                    case R.id.btn_dot:

                        switch (position) {

                            case 1:
                                intent = new Intent(context, PerformanceActivity.class);
                                extras = new Bundle();
                                extras.putInt("BraviBex.intent.extra.STUDENT_ID", singleItem.getStudentId());
                                extras.putInt("BraviBex.intent.extra.CLASS_ID", classId);
                                extras.putString("BraviBex.intent.extra.CLASS_NAME", singleItem.getName());
                                extras.putString("extra_activity_from", "ParentPerformance");
                                break;

                            case 2:
                                intent = new Intent(context, GalleryActivity.class);
                                extras = new Bundle();
                                extras.putString("extra_activity_from", "GalleryAdmin");
                                extras.putInt("BraviBex.intent.extra.ID", singleItem.getStudentId());
                                extras.putString("extra_entity_for", "Student");
                                extras.putString("BraviBex.intent.extra.name", singleItem.getName());
                                break;

                            case 3:
                                intent = new Intent(context, FragmentHolderActivity.class);
                                extras = new Bundle();
                                extras.putString("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);

                                // The warning-card screen receives the student id as a String,
                                // unlike the int sent by the other cases, so the receiving side
                                // has to read a string.
                                extras.putString("BraviBex.intent.extra.STUDENT_ID", String.valueOf(singleItem.getStudentId()));
                                extras.putString("BraviBex.intent.extra.CALL_FROM", "Dashboard");
                                break;

                            case 4:
                                // When the leave feature is off, the return skips the launch
                                // block, so only the toast appears.
                                if (SessionUtils.isLeaveFeatureEnabled(getContext())) {
                                    intent = new Intent(context, LeaveApplicationsActivity.class);
                                    extras = new Bundle();
                                    extras.putInt("BraviBex.intent.extra.STUDENT_ID", singleItem.getStudentId());
                                    extras.putString("BraviBex.intent.extra.CALL_FROM", "StudentLeaves");
                                } else {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.this_feature_not_available),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                break;

                            // The IsEasyFee flag read through DbHelper chooses between the two fee
                            // screens. Both get the admission code as their only extra.
                            case 5:
                                extras = new Bundle();
                                DbHelper db = new DbHelper();

                                if (db.getBooleanValue(context, "IsEasyFee")) {
                                    intent = new Intent(context, AdminEasyFeeDetailsActivity.class);

                                } else {
                                    intent = new Intent(context, FeeDetailsActivity.class);
                                }
                                extras.putString("BraviBex.intent.extra.Student Admission Code", singleItem.getAdmissionNo());
                                break;

                            case 6:
                                /*case for call via dial call*/
                                if (PermissionUtils.hasPermissions(getActivity(),
                                        PermissionUtils.CALL_PERMISSIONS)) {

                                    AppUtils.dialPhone(getActivity(), selectedStudent.getPhone());

                                } else if (PermissionUtils.shouldShowRationale(getActivity(),
                                        PermissionUtils.CALL_PERMISSIONS)) {

                                    Snackbar.make(mTxtEmpty,
                                            R.string.permission_email_rationale,
                                            Snackbar.LENGTH_INDEFINITE)
                                            .setAction(android.R.string.ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    requestCallPermission();
                                                }
                                            })
                                            .show();
                                } else {
                                    requestCallPermission();
                                }
                                break;

                            case 7:
                                // Starts OutpassActivity here, so intent stays null and the launch
                                // block after the switch does nothing.
                                startActivity(new Intent(getActivity(), OutpassActivity.class)
                                        .putExtra("BraviBex.intent.extra.STUDENT_ID", String.valueOf(singleItem.getStudentId()))
                                        .putExtra("BraviBex.intent.extra.CALL_FROM", "Student"));

                                break;
                        }
                        break;

                    // The default label comes before imgPhone, but Java still matches the explicit
                    // case first, so only ids not listed open the profile. Request code 200 lets
                    // onActivityResult reload the list when the profile returns RESULT_OK.
                    default:
                        startActivityForResult(new Intent(getActivity(), ProfileActivityNew.class)
                                .putExtra("BraviBex.intent.extra.STUDENT_ID", singleItem.getStudentId())
                                .putExtra("BraviBex.intent.extra.CLASS_ID", classId)
                                .putExtra("BraviBex.intent.extra.diary_item", singleItem), 200);

                        break;

                    // Same permission flow as menu entry 6, with the check inverted: ask or
                    // explain when permission is missing, dial when it is granted.
                    case R.id.imgPhone:

                        if (!PermissionUtils.hasPermissions(getActivity(),
                                PermissionUtils.CALL_PERMISSIONS)) {

                            if (PermissionUtils.shouldShowRationale(getActivity(),
                                    PermissionUtils.CALL_PERMISSIONS)) {

                                Snackbar.make(mTxtEmpty,
                                        R.string.permission_email_rationale,
                                        Snackbar.LENGTH_INDEFINITE)
                                        .setAction(android.R.string.ok, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestCallPermission();
                                            }
                                        })
                                        .show();
                            } else {
                                requestCallPermission();
                            }
                        } else {
                            AppUtils.dialPhone(getActivity(), selectedStudent.getPhone());
                        }
                        break;

                }

                // Extras are optional because a case may build only an Intent. A null intent means
                // the case already acted or returned.
                if (intent != null) {
                    if (extras != null) {
                        intent.putExtras(extras);
                    }
                    startActivity(intent);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // Must exist before loadStudents runs below, because loadStudents shows this dialog at
        // once.
        loadingDialog = new LoadingDialog(context, "Please wait...");

        // A student list in the arguments skips the server completely. firstLoad turns false, and
        // invalidateOptionsMenu rebuilds the menu without the info icon.
        if (getArguments() != null && getArguments().containsKey("BraviBex.intent.extra.diary_item")) {
            firstLoad = false;
            students = getArguments().getParcelableArrayList("BraviBex.intent.extra.diary_item");
            if (students.size() > 0) {
                adapter.addItems(students);
                adapter.notifyDataSetChanged();
            } else {
                mTxtEmpty.setVisibility(View.VISIBLE);
            }

            getActivity().invalidateOptionsMenu();
        } else {

            /*load list of student data from server*/
            loadStudents();
        }

        // The search key filters by a case-insensitive substring of the name, so "an" matches
        // "Anita" and "Rohan". With no students loaded, the adapter is left untouched.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    ArrayList<Student> searchedList = new ArrayList<>();

                    if (students != null && students.size() > 0) {
                        for (int i = 0; i < students.size(); i++) {
                            if (students.get(i).getName().toLowerCase().contains(edtSearch.getText().toString().toLowerCase())) {
                                searchedList.add(students.get(i));
                            }
                        }
                        adapter.clearItems();
                        if (searchedList.size() > 0) {
                            adapter.addItems(searchedList);
                            mTxtEmpty.setVisibility(View.GONE);
                        } else {
                            mTxtEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // Filters again on every edit with the same match as the search key. An emptied box puts
        // back the full list and hides the empty text.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    ArrayList<Student> searchedList = new ArrayList<>();

                    if (students != null && students.size() > 0) {
                        for (int i = 0; i < students.size(); i++) {
                            if (students.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                searchedList.add(students.get(i));
                            }
                        }
                        adapter.clearItems();
                        if (searchedList.size() > 0) {
                            adapter.addItems(searchedList);
                            mTxtEmpty.setVisibility(View.GONE);
                        } else {
                            mTxtEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    adapter.clearItems();
                    adapter.addItems(students);
                    mTxtEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 matches the request code used to open ProfileActivityNew, so the list is fetched
        // again only when that screen reports success.
        if ((requestCode == 200) && (resultCode == Activity.RESULT_OK)) {
            loadStudents();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // context is kept from here until onDetach() sets it to null; code running after that gets a null
        // context.
        this.context = context;
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only user type 1 gets the item, and only for a list loaded from the server. Item id 1 is
        // handled in onOptionsItemSelected.
        if (SessionUtils.getUserType(context) == 1) {
            if (firstLoad)
                menu.add(0, 1, 1, "").setIcon(R.drawable.info)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Takes the student's phone field, drops colons, trims it and keeps the first comma-separated
     * number. For example, " :12345,67890 " becomes "12345,67890" and then "12345". It then starts
     * a direct call.
     */
    public void callStudent(Student student) {

        Intent i = new Intent(Intent.ACTION_CALL);

        String phone = student.getPhone().replace(":", "").trim();

        if (phone.contains(","))
            phone = phone.split(",")[0];

        i.setData(Uri.parse("tel:" + phone));
        startActivity(i);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens a legend dialog with two colored entries; the method still returns the
            // superclass result afterwards.
            case 1:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                ArrayList<InfoItem> infoItems = new ArrayList<>();
                infoItems.add(new InfoItem(R.drawable.attendance, "Attendance", "#FA8072"));
                infoItems.add(new InfoItem(R.drawable.notice, "Notice", "#97afc3"));
                InfoDialog newFragment = new InfoDialog(context, infoItems);
                newFragment.show(fragmentManager, "");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Posts the class id, the current sortBy, the DbCon from the session and SubjectId -1, then
     * fills students from the reply. When offline it shows a toast and returns before the loading
     * dialog is shown.
     */
    private void loadStudents() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();

        try {

            JsonObject filterObject = new JsonObject();
            filterObject.addProperty("DbCon", SessionUtils.getDbCon(context));
            filterObject.addProperty("ClassId", classId);
            filterObject.addProperty("SortBy", sortBy);
            filterObject.addProperty("SubjectId", -1);

            ApiClient.getInstance(context)
                    .getApiService()
                    .getStudentList(AppUtils.getAuthToken(getActivity()), filterObject)
                    .enqueue(new retrofit2.Callback<JsonObject>() {
                        @Override
                        public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                            // A null context means the fragment was detached while the request was
                            // in flight, so nothing is shown and the dialog is not touched.
                            if (context == null) return;
                            // Status is compared without case. A non-success status shows the
                            // server's Message, and an unsuccessful response shows response.message().
                            if (response.isSuccessful() && response.body() != null) {

                                String status = response.body().get("Status").getAsString();
                                if (status.equalsIgnoreCase("Success")) {

                                    // A JSON null Students value leaves the current list and the
                                    // adapter as they were.
                                    if (!response.body().get("Students").isJsonNull()) {
                                        assert response.body() != null;
                                        JsonArray jsonArray = response.body().getAsJsonArray("Students");

                                        // The lenient parser with BooleanTypeAdapter registered
                                        // for boolean fields turns each array element into a
                                        // Student.
                                        com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
                                                .setLenient()
                                                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                .create();

                                        // A new list replaces the old one, so an earlier name sort
                                        // is dropped, and each parsed student is marked active.
                                        students = new ArrayList<>();
                                        if (jsonArray.size() > 0) {
                                            for (int i = 0; i < jsonArray.size(); i++) {
                                                Student item = gson.fromJson(jsonArray.get(i).getAsJsonObject(),
                                                        Student.class);
                                                item.setActive(true);
                                                students.add(item);
                                            }

                                            adapter.clearItems();
                                            adapter.addItems(students);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty array clears the rows and shows the empty
                                            // text.
                                            adapter.clearItems();
                                            mTxtEmpty.setVisibility(View.VISIBLE);
                                        }
                                    }

                                } else {
                                    Toast.makeText(context,
                                            response.body().get("Message").getAsString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context,
                                        response.message(),
                                        Toast.LENGTH_SHORT).show();
                            }

                            // Runs after every onResponse branch that got past the context check,
                            // so the dialog closes on success, server error and HTTP failure
                            // alike.
                            if (loadingDialog != null)
                                loadingDialog.dismiss(context);
                        }

                        @Override
                        public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                            if (context == null) return;
                            Toast.makeText(context,
                                    getString(R.string.not_responding),
                                    Toast.LENGTH_SHORT).show();
                            if (loadingDialog != null)
                                loadingDialog.dismiss(context);
                        }
                    });
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing the request reach this catch.
            // Callback errors happen later, on another call stack.
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the network callbacks can tell the fragment is gone.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadingDialog is created in onCreateView, so it may be null here.
        if (loadingDialog != null)
            loadingDialog.dismiss(context);
    }

    /*start request permission*/
    private void requestCallPermission() {
        // Request code 4 is what onRequestPermissionsResult checks for.
        requestPermissions(PermissionUtils.CALL_PERMISSIONS, 4);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4) {
            // When every result is granted, a snackbar appears and, once it is shown,
            // selectedStudent is called. Other request codes go to the superclass.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // Permission has been granted.
                Snackbar.make(mTxtEmpty,
                        "Permission granted.",
                        Snackbar.LENGTH_SHORT)
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                                // Uses the student saved when the row was tapped, since the
                                // permission dialog interrupted the original action.
                                callStudent(selectedStudent);
                            }
                        })
                        .show();
            } else {
                // Permission request was denied.
                Snackbar.make(mTxtEmpty,
                        "Permissions not granted. ",
                        Snackbar.LENGTH_LONG)
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                            }
                        })
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*end request permission*/
}
