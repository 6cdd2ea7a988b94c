/*
 * Lists the students on one route and lets the user phone a student from that list. onCreateView
 * reads ROUTE_ID from the arguments, wires the adapter, a hidden spinner and the loading dialog,
 * then loads if a network is available. loadStudents posts RouteId and DbCon to getRouteStudents
 * and fills the adapter from the Students array. Tapping a row's phone icon stores that student in
 * selectedStudent and either calls at once or requests the call permission with code 4.
 * onRequestPermissionsResult then calls the stored student.
 */
package com.bravibex.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ui.fragment.BackPressListener;
import base.network.NetworkUtils;

import butterknife.BindView;

import com.bravibex.R;
import com.bravibex.adapter.AllStudentAdapter;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.StudentInfo;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.PermissionUtils;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Response;

import java.util.ArrayList;

public class VehicleStudent extends BackPressListener {
    @BindView(android.R.id.empty)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerTrips)
    RecyclerView mRecyclerView;
    private Context context;
    private LoadingDialog progressDialog;
    private AllStudentAdapter adapter;
    private String routeId;
    /**
     * Set on each phone tap and read again after the permission round trip, since
     * onRequestPermissionsResult receives no student.
     */
    private StudentInfo selectedStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_student, container, false);
        bindViews(view);

        mRecyclerView.setHasFixedSize(true);
        adapter = new AllStudentAdapter(new AllStudentAdapter.StudentClickListener() {
            @Override
            public void onStudentClick(View child, StudentInfo studentInfo, int position) {
                // Only taps on a view with id imgPhone act; taps elsewhere in the row do nothing
                // here.
                if (child.getId() == R.id.imgPhone) {
                    selectedStudent = studentInfo;
                    if (PermissionUtils.hasPermissions(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
                        callStudent(selectedStudent);
                    } else {
                        // When a rationale is due, the request waits in an indefinite Snackbar
                        // until OK is tapped; otherwise it is made at once.
                        if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
                            Snackbar.make(mTxtEmpty, R.string.permission_email_rationale, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(android.R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestCallPermission();
                                        }
                                    }).show();
                        } else {
                            requestCallPermission();
                        }
                    }
                }
            }
        });
        // routeId stays null when getArguments() returns null.
        if (getArguments() != null) {
            routeId = getArguments().getString("BraviBex.intent.extra.ROUTE_ID");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        String[] items = new String[]{"Drop Student", "Pick up Student"};

        ArrayAdapter<String> spinArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
        spinArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
       final  Spinner spinner = view.findViewById(R.id.spin1);
        spinner.setAdapter(spinArrayAdapter);

        // Created before the load because both loadStudents callbacks dismiss it.
        progressDialog = new LoadingDialog(context, "Please wait...");
        // loadStudents has no network check of its own, so the check sits here.
        if (NetworkUtils.isNetworkAvailable(context))
            loadStudents();
        else
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();


        spinner.setVisibility(View.GONE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });




        return view;
    }

    private void loadStudents() {
        JsonObject jsonObject = new JsonObject();
        // A null routeId is added as a JSON null rather than omitted.
        jsonObject.addProperty("RouteId", routeId);
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(context));

        ApiClient.getInstance(context).getApiService().getRouteStudents(AppUtils.getAuthToken(getActivity()),jsonObject).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // A response after onDetach is dropped, since context is null by then.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // JSON-null Students leaves the list as it was, an empty array shows the
                        // empty text, and otherwise each element becomes a StudentInfo through the
                        // lenient Gson with BooleanTypeAdapter for primitive booleans.
                        if (!response.body().get("Students").isJsonNull()) {
                            assert response.body() != null;
                            JsonArray jsonArray = response.body().getAsJsonArray("Students");
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            ArrayList<StudentInfo> studentInfoList = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    studentInfoList.add(gson.fromJson(jsonArray.get(i).getAsJsonObject(), StudentInfo.class));
                                }
                                adapter.setItems(studentInfoList);
                                adapter.notifyDataSetChanged();
                            } else {
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A Status other than Success, compared case-insensitively, shows the
                        // server's Message.
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status or a missing body shows the HTTP status message.
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<JsonObject> call, @NonNull Throwable t) {
                if (context == null) return;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });
    }

    // Request code 4 identifies the call permission request
    private void requestCallPermission() {
        // requestPermissions exists only from API 23. Earlier versions grant permissions at
        // install, so no request is made there and no result callback follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionUtils.CALL_PERMISSIONS, 4);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void callStudent(@NonNull StudentInfo studentInfo) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Colons are removed, the result trimmed, and only the part before the first comma
        // dialled. For example, 111:222,333 becomes 111222,333 and then 111222.
        String ContactNo = "";
        if (!TextUtils.isEmpty(studentInfo.getContactNumber())) {
            ContactNo = studentInfo.getContactNumber().replace(":", "").trim();
        }

        callIntent.setData(Uri.parse("tel:" +
                (ContactNo.contains(",") ? ContactNo.split(",")[0] : ContactNo)));

        // ACTION_CALL needs CALL_PHONE, so without that grant the method returns and no call
        // starts.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here with no action, so super.onOptionsItemSelected never receives it.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Clearing context makes pending load callbacks return early.
        context = null;
    }

    @Override
    public void onDestroy() {
        // Here super.onDestroy() runs before the dialog is dismissed.
        super.onDestroy();
        // onDestroy runs before onDetach, so context is still set for this dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 4 is the one requestCallPermission uses; PermissionUtils.verifyPermissions decides
        // from grantResults whether the call goes ahead.
        if (requestCode == 4) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // The call starts from onShown, once the confirmation Snackbar appears, using the
                // student stored before the request.
                Snackbar.make(mTxtEmpty, "Permission granted.", Snackbar.LENGTH_SHORT)
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                                callStudent(selectedStudent);
                            }
                        })
                        .show();
            } else {
                // On denial only a long Snackbar appears; its onDismissed just calls super, so no
                // call is attempted.
                Snackbar.make(mTxtEmpty, "Permissions not granted. ", Snackbar.LENGTH_LONG)
                        .addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                super.onDismissed(transientBottomBar, event);
                            }
                        })
                        .show();
            }
        } else {
            // Any other request code is passed to the superclass unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
