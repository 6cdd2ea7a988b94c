/*
 * Shows the teacher's pending approval work items in a vertical list and opens ViewDetailsActivity
 * with the tapped item's fields as extras. onCreateView binds the views, wires the adapter and its
 * click listener, then starts the first load. loadPendingWork posts DbCon and TeacherId to
 * getPendingApprovals and, on success, replaces the adapter's items with the PendingApprovals
 * array. The context field, set in onAttach and cleared in onDetach, is the shared guard every
 * network callback checks before touching the UI.
 */
package com.bravibex.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ui.fragment.BackPressListener;
import base.network.NetworkUtils;

import butterknife.BindView;

import com.bravibex.R;
import com.bravibex.adapter.ApprovedWorkAdapter;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.WorkItem;
import com.bravibex.ui.ViewDetailsActivity;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

import java.util.ArrayList;

public class UnapprovedWorkFragment extends BackPressListener {
    @BindView(android.R.id.empty)
    TextView mTxtEmpty;
    @BindView(R.id.recyclerUnapprovedWork)
    RecyclerView mRecyclerView;
    /**
     * Created once in setupRecycler; the load callback and onResume replace its whole item list
     * with setItems followed by notifyDataSetChanged.
     */
    private ApprovedWorkAdapter adapter;
    private Context context;
    /**
     * Built in onCreateView before the first load, because loadPendingWork calls show() on it
     * without a null check.
     */
    private LoadingDialog progressDialog;
    /**
     * Stays false until the first onResume ends, so the resume that follows onCreateView does not
     * start a second request on top of the one already sent there.
     */
    private boolean resumedBefore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unapproved_work, container, false);
        bindViews(view);

        setupRecycler();
        progressDialog = new LoadingDialog(context, "Please wait...");
        loadPendingWork();
        return view;
    }

    private void setupRecycler() {
        mRecyclerView.setHasFixedSize(true);
        adapter = new ApprovedWorkAdapter(new ApprovedWorkAdapter.WorkClickListener() {
            @Override
            public void onWorkClick(View view, WorkItem item, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("BraviBex.intent.extra.TYPE", item.getType());
                try {
                    // Both dates have double quotes stripped, are parsed as MMM dd yyyy hh:mm and
                    // are reformatted as MMM dd, yyyy, which drops the time. Both are computed
                    // before either is put, so if either parse throws, or a getter returns null
                    // and replace throws, neither date extra is added while the rest of the bundle
                    // still goes out.
                    String createdDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MMM dd yyyy hh:mm", item.getDate().replace("\"", "")));
                    String selectedDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MMM dd yyyy hh:mm", item.getSelectedDate().replace("\"", "")));
                    // A date that formats to blank or whitespace is left out of the bundle.
                    if (!TextUtils.isEmpty(createdDate.trim())) {
                        bundle.putString("BraviBex.intent.extra.DATE", createdDate);
                    }
                    if (!TextUtils.isEmpty(selectedDate.trim())) {
                        bundle.putString("BraviBex.intent.extra.SELECTED_DATE", selectedDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bundle.putString("BraviBex.intent.extra.DESCRIPTION", item.getDescription());
                bundle.putString("BraviBex.intent.extra.SUBJECT", item.getSubject());
                bundle.putString("BraviBex.intent.extra.TEACHER", item.getTeacher());
                bundle.putString("BraviBex.intent.extra.CLASS_NAME", item.getClassName());
                bundle.putInt("BraviBex.intent.extra.WORK_ID", item.getWorkId());
                bundle.putParcelableArrayList("BraviBex.intent.extra.IMAGES", item.getImages());
                bundle.putString("BraviBex.intent.extra.CALL_FROM", UnapprovedWorkFragment.class.getSimpleName());
                bundle.putBoolean("BraviBex.intent.extra.enable_comment", item.isEnableComment());
                startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(bundle));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    private void loadPendingWork() {
        // With no network only a Toast appears: the dialog is never shown and the list keeps
        // whatever items it already holds.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(context));
        jsonObject.addProperty("TeacherId", SessionUtils.getTeacherId(context));

        progressDialog.show();
        ApiClient.getInstance(context).getApiService().getPendingApprovals(AppUtils.getAuthToken(getActivity()),jsonObject).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // A response that arrives after the fragment is detached is dropped here, before
                // any Toast or view access.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared case-insensitively; any other value shows the server's
                    // Message text instead.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON-null PendingApprovals changes nothing on screen, an empty array
                        // shows the empty text, and otherwise each element is parsed into a
                        // WorkItem by the lenient Gson that uses BooleanTypeAdapter for primitive
                        // booleans.
                        if (!response.body().get("PendingApprovals").isJsonNull()) {
                            assert response.body() != null;
                            JsonArray jsonArray = response.body().getAsJsonArray("PendingApprovals");
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            ArrayList<WorkItem> workItemList = new ArrayList<>();
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    workItemList.add(gson.fromJson(jsonArray.get(i).getAsJsonObject(), WorkItem.class));
                                }
                                adapter.setItems(workItemList);
                                adapter.notifyDataSetChanged();
                            } else {
                                mTxtEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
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

    /**
     * Back from ViewDetailsActivity, which sets dataChanged when it approved or rejected a work:
     * the list loads again, without that work.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resumedBefore && ViewDetailsActivity.dataChanged) {
            // dataChanged is static; clearing it before the reload makes later resumes skip
            // reloading until it is set again.
            ViewDetailsActivity.dataChanged = false;
            // The list is emptied and the empty text hidden first, so stale items or a stale empty
            // state don't show while the new request runs. The reload shows the empty text again
            // if no work comes back.
            adapter.setItems(new ArrayList<WorkItem>());
            adapter.notifyDataSetChanged();
            mTxtEmpty.setVisibility(View.GONE);
            loadPendingWork();
        }
        // Trace: onCreateView loads, and the first onResume sees false, skips, and sets this.
        // After returning from details with dataChanged true, the next onResume reloads.
        resumedBefore = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every use of context in this class reads this field, so it is null once onDetach() has run.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy() runs.
        if (progressDialog != null) {
            // onDestroy runs before onDetach, so context is still set for this dismiss.
            progressDialog.dismiss(context);
        }
        super.onDestroy();
    }
}
