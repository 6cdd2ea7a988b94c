/*
 * Loads the school office's contacts from the server when the view is created and lists them,
 * switching to a no-record view when the list comes back empty. A tap on a row's phone icon stores
 * the contact in selectedContact, then does one of three things: dials at once, shows a rationale
 * snackbar whose OK asks for the permission, or asks for it directly. onRequestPermissionsResult
 * then dials that same stored contact once the grant arrives. The context is held only between
 * onAttach and onDetach, and the network callbacks return early once it has been cleared.
 */
package com.bravibex.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.OfficeContactAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.PhoneContact;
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

/**
 * The school office's phone contacts. Tapping a row's phone icon calls the number once the
 * CALL_PHONE permission is held.
 */
public class AdminContactFragment extends BackPressListener {

    /** Request code of the call permission. */
    private static final int REQUEST_CALL = 4;

    private RecyclerView mRecyclerView;
    private RelativeLayout mLayoutNoRecord;
    private OfficeContactAdapter adapter;
    private LoadingDialog progressDialog;
    /**
     * Set in onAttach and nulled in onDetach; the network callbacks check it so that a detached
     * fragment's views are not touched.
     */
    private Context context;
    /**
     * The contact of the last phone-icon tap. It is kept across the permission request so the
     * grant can dial it; a later tap overwrites it.
     */
    private PhoneContact selectedContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_contact, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerContacts);
        mLayoutNoRecord = view.findViewById(R.id.relative_no_record);

        adapter = new OfficeContactAdapter(new OfficeContactAdapter.OfficeContactItemListener() {
            @Override
            public void onItemClick(View view, PhoneContact contact) {
                // Only the phone icon calls; a tap elsewhere on the row does nothing.
                if (view.getId() == R.id.imgPhone) {
                    selectedContact = contact;
                    // When the permission is already held, the number is dialled straight away.
                    if (PermissionUtils.hasPermissions(context, PermissionUtils.CALL_PERMISSIONS)) {
                        callContact(selectedContact);
                    } else if (PermissionUtils.shouldShowRationale(getActivity(), PermissionUtils.CALL_PERMISSIONS)) {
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
                }
            }
        });
        // context here is the one from onAttach, which runs before onCreateView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        // Created before loadContacts, which shows it; both callbacks dismiss it.
        progressDialog = new LoadingDialog(context, "Please wait...");
        loadContacts();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void requestCallPermission() {
        // Before API 23 nothing is requested, since permissions there are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PermissionUtils.CALL_PERMISSIONS, REQUEST_CALL);
        }
    }

    private void callContact(PhoneContact contact) {
        // A null contact or an empty number does nothing; otherwise the number is trimmed, so
        // surrounding spaces never reach the dialler.
        if (contact == null || TextUtils.isEmpty(contact.getPhoneNumber())) {
            return;
        }
        AppUtils.dialPhone(context, contact.getPhoneNumber().trim());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code go to the superclass.
        if (requestCode == REQUEST_CALL) {
            // On a grant, callContact dials selectedContact, the contact whose icon started the
            // request; a refusal only shows a toast.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                callContact(selectedContact);
            } else {
                Toast.makeText(context, "Permissions not granted. ", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Fetches the office contacts and lists them; an empty list shows the no-record view. */
    private void loadContacts() {
        // Offline, only a toast is shown: no request is made and the dialog never appears.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();

        // The request body carries the session's DbCon and SchoolId.
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(context));
        params.addProperty("SchoolId", SessionUtils.getSchoolId(context));

        ApiClient.getInstance(context)
                .getApiService()
                .getOfficeContacts(AppUtils.getAuthToken(context), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // context is null after onDetach. Returning here skips every view update,
                        // and the dialog is left to onDestroy.
                        if (context == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                ArrayList<PhoneContact> contacts = new ArrayList<>();
                                // An absent or JSON-null OfficeContacts counts as an empty list,
                                // so the no-record view shows.
                                if (response.body().has("OfficeContacts") && !response.body().get("OfficeContacts").isJsonNull()) {
                                    JsonArray array = response.body().getAsJsonArray("OfficeContacts");
                                    // One lenient Gson parses every array element into a
                                    // PhoneContact, reading primitive boolean fields through
                                    // BooleanTypeAdapter.
                                    Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                    for (int i = 0; i < array.size(); i++) {
                                        contacts.add(gson.fromJson(array.get(i).getAsJsonObject(), PhoneContact.class));
                                    }
                                }
                                // The contacts go to the adapter, then the list and the no-record
                                // view swap visibility: an empty list shows only the no-record
                                // view.
                                adapter.addItems(contacts);
                                mLayoutNoRecord.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                                mRecyclerView.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
                            } else {
                                // A status other than Success (compared ignoring case) toasts the
                                // server's Message and leaves the views as they were.
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached on every path that passed the context check, so the dialog
                        // closes whatever the outcome.
                        progressDialog.dismiss(context);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (context == null) {
                            return;
                        }
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss(context);
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still showing when the fragment is destroyed, such as one whose request
        // is still in flight.
        if (progressDialog != null) {
            progressDialog.dismiss(getActivity());
        }
    }
}
