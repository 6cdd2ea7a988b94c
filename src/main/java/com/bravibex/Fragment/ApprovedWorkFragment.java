/*
 * Fetches the session teacher's approved work from the server when the view is created and lists
 * it, with an empty text when there is nothing. The request carries the session's DbCon and
 * TeacherId. A Success status with an ApprovedWorks array is parsed item by item with Gson into
 * WorkItem objects; any other status toasts the server's Message. The context is held only between
 * onAttach and onDetach, and the loading dialog covers the call until either result or onDestroy.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Lists the approved work of the teacher in the session, the twin of UnapprovedWorkFragment.
 * Tapping an item opens ViewDetailsActivity read only, with that item's fields as extras.
 */
public class ApprovedWorkFragment extends BackPressListener {

    private TextView mTxtEmpty;
    private ApprovedWorkAdapter adapter;
    /**
     * Set in onAttach and cleared in onDetach; onCreateView and the network call both read it, so
     * they rely on the fragment being attached.
     */
    private Context context;
    private LoadingDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approved_work, container, false);
        mTxtEmpty = view.findViewById(android.R.id.empty);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerApprovedWork);
        // The RecyclerView's own size does not follow its content, so changes to the adapter need
        // no relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        // A tap anywhere on an item opens its details; the position is not used.
        adapter = new ApprovedWorkAdapter(new ApprovedWorkAdapter.WorkClickListener() {
            @Override
            public void onWorkClick(View view, WorkItem item, int position) {
                openDetails(item);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Created before loadApprovedWork, which shows it; both callbacks dismiss it.
        progressDialog = new LoadingDialog(context, "Please wait...");
        loadApprovedWork();
        return view;
    }

    private void openDetails(WorkItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("BraviBex.intent.extra.TYPE", item.getType());
        // Dates come as "MMM dd yyyy hh:mm", maybe quoted; the details show "MMM dd, yyyy".
        String createdDate = toDisplayDate(item.getDate());
        String selectedDate = toDisplayDate(item.getSelectedDate());
        // A date that is missing or does not parse is left out of the extras entirely, so no DATE
        // or SELECTED_DATE key is sent rather than a null one.
        if (!TextUtils.isEmpty(createdDate)) {
            bundle.putString("BraviBex.intent.extra.DATE", createdDate);
        }
        if (!TextUtils.isEmpty(selectedDate)) {
            bundle.putString("BraviBex.intent.extra.SELECTED_DATE", selectedDate);
        }
        bundle.putString("BraviBex.intent.extra.DESCRIPTION", item.getDescription());
        bundle.putString("BraviBex.intent.extra.SUBJECT", item.getSubject());
        bundle.putString("BraviBex.intent.extra.TEACHER", item.getTeacher());
        bundle.putString("BraviBex.intent.extra.CLASS_NAME", item.getClassName());
        bundle.putInt("BraviBex.intent.extra.WORK_ID", item.getWorkId());
        bundle.putParcelableArrayList("BraviBex.intent.extra.IMAGES", item.getImages());
        bundle.putString("BraviBex.intent.extra.CALL_FROM", ApprovedWorkFragment.class.getSimpleName());
        bundle.putBoolean("BraviBex.intent.extra.enable_comment", item.isEnableComment());
        startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(bundle));
    }

    /** The date as "MMM dd, yyyy", or null when it doesn't read. */
    private static String toDisplayDate(String date) {
        // A null date is never parsed. Otherwise the double quotes are removed first, so a quoted
        // value parses the same as the bare text, and the display form keeps only month, day and
        // year, dropping hh:mm.
        java.util.Date parsed = date == null ? null : DateUtils.parseDate("MMM dd yyyy hh:mm", date.replace("\"", ""));
        return parsed == null ? null : DateUtils.formatDate("MMM dd, yyyy", parsed);
    }

    private void loadApprovedWork() {
        // Offline, only a toast is shown: no request is made, the dialog never shows, and the list
        // stays as it was.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // The request body carries the session's DbCon and TeacherId.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(context));
        jsonObject.addProperty("TeacherId", SessionUtils.getTeacherId(context));

        progressDialog.show();
        ApiClient.getInstance(context).getApiService().getApprovedWorks(AppUtils.getAuthToken(getActivity()), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject body = response.body();
                    if (body.get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A Success whose ApprovedWorks is absent or JSON null is treated as an
                        // empty result and shows the empty text.
                        if (body.has("ApprovedWorks") && !body.get("ApprovedWorks").isJsonNull()) {
                            JsonArray jsonArray = body.getAsJsonArray("ApprovedWorks");
                            // One lenient Gson serves the whole array, reading every primitive
                            // boolean field of WorkItem through BooleanTypeAdapter.
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            ArrayList<WorkItem> workItemList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                workItemList.add(gson.fromJson(jsonArray.get(i).getAsJsonObject(), WorkItem.class));
                            }
                            // The new list goes to the adapter and the whole list is redrawn. An
                            // empty array still reaches here and shows the empty text.
                            adapter.setItems(workItemList);
                            adapter.notifyDataSetChanged();
                            mTxtEmpty.setVisibility(workItemList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            mTxtEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any status other than Success (compared ignoring case) shows the
                        // server's Message and leaves the list untouched.
                        Toast.makeText(context, body.get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed after every response, whatever it held.
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss(context);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the fragment holds no reference to the activity after it detaches.
        context = null;
    }

    @Override
    public void onDestroy() {
        // onDestroy runs before onDetach, so context is still set when the dialog is dismissed
        // here.
        if (progressDialog != null) {
            progressDialog.dismiss(context);
        }
        super.onDestroy();
    }
}
