/*
 * Shows a paged list of notices in a RecyclerView, fetched from one of three server queries chosen
 * from the arguments and the session: a parent id selects the parent query, a user type of 1 with
 * no teacher-user id selects the current-user query, and any other case selects the class query
 * keyed by a user id. All three loaders share chunkStart as a cursor, -1 for the first page and
 * afterwards the id of the last notice received, and hasMore as a gate that the scroll listener
 * clears before each request and each callback sets again. Tapping a row opens a detail screen
 * with the notice's fields as extras. Results from that screen or from the new-notice screen reset
 * the cursor and reload the list.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ui.fragment.BackPressListener;

import butterknife.BindView;

import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.PreviousNoticeAdapter;
import com.bravibex.model.MenuOption;
import com.bravibex.model.NoticeDetails;
import com.bravibex.ui.FragmentHolderActivity;
import com.bravibex.ui.ViewDetailsActivity;
import com.bravibex.ui.widget.OptionsDialog;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.EndlessScrollListener;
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

import base.network.NetworkUtils;
import com.bravibex.api.ApiClient;

/**
 * Views are bound in onCreateView; context is held from onAttach to onDetach, and every network
 * callback returns early once it is null.
 */
public class PreviousNoticeFragment extends BackPressListener {

    /**
     * Shown in place of the list when the first page comes back empty.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;

    /**
     * Given fixed empty-state text in setupRecyclerView.
     */
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;

    /**
     * Receives a tinted copy of the notice drawable as its background.
     */
    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * chunkStart is sent as ChunkStart in every request; classId is only forwarded to the
     * new-notice screen, while teacherClassId is both sent by loadByUserId and forwarded.
     */
    private int classId, chunkStart = -1, teacherClassId;

    private PreviousNoticeAdapter adapter;

    /**
     * shouldFetch starts true and guards the non-parent loads; isAdmin and fromActivity come from
     * the arguments and together decide whether the add item appears in the menu.
     */
    private boolean shouldFetch = true, isAdmin, fromActivity = false;

    /**
     * A non-empty parentId routes every load through loadByParent; date keeps the last formatted
     * date taken from a tapped notice.
     */
    private String parentId, date;

    /**
     * Forwarded to both the detail screen and the new-notice screen.
     */
    private String teacherId;

    private String className;

    /**
     * Set in onAttach and cleared in onDetach, so a non-null value means the fragment is still
     * attached when a callback runs.
     */
    private Context context;

    /**
     * Created in onCreateView, shown before non-parent requests by their callers, and dismissed at
     * the end of each callback.
     */
    private LoadingDialog progressDialog;

    /**
     * selectedDate is rebuilt on every tap; userTeacherId, when present for user type 1, must be a
     * decimal integer string because it is passed to Integer.parseInt.
     */
    private String selectedDate, userTeacherId;

    /**
     * True means another page may be requested; the scroll listener sets it false before a request
     * so at most one page is in flight.
     */
    private boolean hasMore = true;

    /**
     * Dates longer than 18 characters carry a time and are not read as MM/dd/yyyy. Callers
     * collapse runs of spaces before measuring.
     */
    private boolean isWithinLength(String text) {
        // A 10-character MM/dd/yyyy value passes; the same value followed by a space and HH:mm:ss
        // is 19 characters and fails.
        return text.length() <= 18;
    }

    /**
     * Requests the parent's notices with UserTypeId 2 and ChunkSize 20 after chunkStart, and
     * appends the parsed page to the adapter without clearing it, so a caller restarting from the
     * first page must clear the adapter first. Unlike the other two loaders it checks the network
     * and shows the progress dialog itself.
     */
    private void loadByParent(String parentId) {

        // Without a network only a toast is shown, and hasMore is restored so a later scroll can
        // retry.
        if (NetworkUtils.isNetworkAvailable(context)) {

            progressDialog.show();

            JsonObject data = new JsonObject();
            data.addProperty("DbCon", SessionUtils.getDbCon(context));
            data.addProperty("Id", parentId);
            data.addProperty("UserTypeId", 2);
            data.addProperty("ChunkSize", 20);
            data.addProperty("ChunkStart", chunkStart);
            data.addProperty("Entity", SessionUtils.getEntity(context));
            data.addProperty("EntityId", SessionUtils.getEntityId(context));

            ApiClient.getInstance(context).getApiService().getParentNotices(
                    AppUtils.getAuthToken(getActivity()), data).enqueue(
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // The response can arrive after onDetach has nulled context; touching
                            // views or toasts then is skipped.
                            if (context == null) return;
                            if (response.isSuccessful() && response.body() != null) {
                                // Status is compared case-insensitively; any other value shows the
                                // server's Message instead.
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                    // When ShowNotices is JSON null nothing is added and hasMore
                                    // is left as it was.
                                    if (!response.body().get("ShowNotices").isJsonNull()) {
                                        assert response.body() != null;
                                        JsonArray array = response.body().getAsJsonArray("ShowNotices");
                                        // Lenient parsing, with BooleanTypeAdapter handling
                                        // primitive boolean fields of NoticeDetails.
                                        Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                        ArrayList<NoticeDetails> list = new ArrayList<>();
                                        if (array.size() > 0) {
                                            for (int i = 0; i < array.size(); i++) {
                                                NoticeDetails details = gson.fromJson(array.get(i).getAsJsonObject(), NoticeDetails.class);
                                                list.add(details);
                                                // Only a first page with fewer than 10 items ends
                                                // paging; for example 7 items on the first page sets
                                                // false, while 15 items, or any non-empty later
                                                // page, sets true. Each pass of the loop gives the
                                                // same result.
                                                if (chunkStart == -1 && array.size() < 10) {
                                                    hasMore = false;
                                                } else {
                                                    hasMore = true;
                                                }
                                                if (i == (array.size() - 1)) {
                                                    // The last notice's id becomes the cursor; a page
                                                    // ending with id 480 makes the next request send
                                                    // ChunkStart 480.
                                                    chunkStart = details.getNoticeId();
                                                }
                                            }

                                            adapter.addItems(list);
                                            adapter.notifyDataSetChanged();

                                            mLayoutNoRecord.setVisibility(View.GONE);
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty page ends paging; the no-record view
                                            // replaces the list only when nothing was loaded
                                            // before, so rows from earlier pages stay visible.
                                            hasMore = false;
                                            if (chunkStart == -1) {
                                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                                mRecyclerView.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    // A server-side failure re-enables paging so scrolling can try
                                    // again.
                                    hasMore = true;
                                    Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                hasMore = true;
                                Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                            }

                            // Reached after every branch above, so the dialog is dismissed whether
                            // the page succeeded or not.
                            if (progressDialog != null) {
                                progressDialog.dismiss(context);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (context == null) return;
                            // A transport failure leaves the cursor unchanged, so the retry asks
                            // for the same page.
                            hasMore = true;
                            Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                            if (progressDialog != null) {
                                progressDialog.dismiss(context);
                            }
                        }
                    });

        } else {
            hasMore = true;
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);

        // Collects the tapped notice into extras for the detail screen; values that fail the
        // length check are left out or converted differently.
        adapter = new PreviousNoticeAdapter(context, (view, details, position) -> {
            Bundle bundle = new Bundle();
            bundle.putString("BraviBex.intent.extra.TYPE", "NOTICE");
            bundle.putString(AppUtils.EXTRA_ID, details.getId());
            String date;
            // Quotes are stripped and a short date is reformatted from MM/dd/yyyy to a
            // three-letter month, day, comma and year; a longer value leaves the DATE extra
            // absent.
            if (!TextUtils.isEmpty(details.getDate()) && isWithinLength(details.getDate().replaceAll(" +", " "))) {
                date = details.getDate().replace("\"", "");
                date = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", date));
                this.date = date;
                bundle.putString("BraviBex.intent.extra.DATE", this.date);
            }
            // A value with its time is read with it, and a notice without one sends none, so no
            // earlier tap's value is sent.
            selectedDate = null;
            if (!TextUtils.isEmpty(details.getSelectedDate())) {
                if (isWithinLength(details.getSelectedDate().replaceAll(" +", " "))) {
                    date = details.getSelectedDate().replace("\"", "");
                    date = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", date));
                    selectedDate = date;
                } else {
                    // A value carrying a time is parsed with the time pattern and formatted to the
                    // same date-only form.
                    selectedDate = DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", details.getSelectedDate().replace("\"", ""), "MMM dd, yyyy");
                }
            }
            // May put null, which the detail screen receives as a present key with no value.
            bundle.putString("BraviBex.intent.extra.SELECTED_DATE", selectedDate);
            bundle.putString("BraviBex.intent.extra.DESCRIPTION", details.getDescription());
            bundle.putString("BraviBex.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());
            // The attachments go in under this key and again under AppUtils.EXTRA_ATTACHMENTS
            // below.
            bundle.putParcelableArrayList("BraviBex.intent.extra.IMAGES", details.getAttachments());
            bundle.putString("extra_entity_for", details.getEntityFor());
            bundle.putBoolean("BraviBex.intent.extra.enable_comment", details.isCommentEnabled());
            bundle.putBoolean("BraviBex.intent.extra.is_solution", false);
            bundle.putBoolean("BraviBex.intent.extra.is_admin", isAdmin);
            bundle.putParcelableArrayList(AppUtils.EXTRA_ATTACHMENTS, details.getAttachments());
            bundle.putString("extra_entity_for", details.getEntityFor());
            bundle.putString("BraviBex.intent.extra.TEACHER_ID", this.teacherId);
            // The notice id travels as WORK_ID.
            bundle.putInt("BraviBex.intent.extra.WORK_ID", details.getNoticeId());

            // Only user type 1 marks the notice as approved on the detail screen.
            if (SessionUtils.getUserType(context) == 1) {
                bundle.putBoolean("BraviBex.intent.extra.APPROVAL_STATUS", true);
            } else {
                bundle.putBoolean("BraviBex.intent.extra.APPROVAL_STATUS", false);
            }

            Intent intent = new Intent(context, ViewDetailsActivity.class).putExtras(bundle);
            // Request code 102 is handled in onActivityResult; a RESULT_OK there reloads from
            // the first page.
            startActivityForResult(intent, 102);

        });

        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);


        // The drawable is copied through its constant state and mutated so the tint below does not
        // change other users of the shared resource.
        Drawable img = ContextCompat.getDrawable(context, R.drawable.notice).getConstantState().newDrawable().mutate();
        // Multiplies the icon's colours by a fixed light blue-grey.
        img.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#97afc3"), PorterDuff.Mode.MULTIPLY));
        mImgHW.setBackground(img);

        mTxtEmpty.setText("Notice not found.");

        // Page loads after the first come only from this listener's onLoadMore.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Clearing hasMore first makes further calls do nothing until a callback sets it
                // again.
                if (hasMore) {
                    hasMore = false;
                    if (!TextUtils.isEmpty(parentId)) {
                        loadByParent(parentId);
                    } else {
                        if (shouldFetch) {

                            // The non-parent loaders neither check the network nor show the
                            // dialog, so both happen here.
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                progressDialog.show();
                                if (SessionUtils.getUserType(context) == 1) {
                                    // With no teacher-user id, user type 1 reads its own notices
                                    // through loadForCurrentUser.
                                    if (userTeacherId == null) {
                                        loadForCurrentUser();
                                        return;
                                    }
                                    loadByUserId(Integer.parseInt(userTeacherId));
                                } else
                                    loadByUserId(Integer.parseInt(SessionUtils.getUserId(context)));

                            } else {
                                // Restored so the next scroll can retry once the network returns.
                                hasMore = true;
                                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }
        });

    }

    /**
     * Requests class notices with TeacherClassId and the given user id, 20 at a time after
     * chunkStart. A first-page response replaces the adapter contents, so callers may reset
     * chunkStart without clearing. Callers must check the network and show the dialog beforehand.
     */
    private void loadByUserId(int userId) {
        JsonObject data = new JsonObject();
        data.addProperty("DbCon", SessionUtils.getDbCon(context));
        data.addProperty("TeacherClassId", teacherClassId);
        data.addProperty("UserId", userId);
        data.addProperty("ChunkSize", 20);
        data.addProperty("ChunkStart", chunkStart);

        ApiClient.getInstance(context).getApiService().getClassNotices(
                AppUtils.getAuthToken(getActivity()), data).enqueue(
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (context == null) return;
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                if (!response.body().get("ShowNotices").isJsonNull()) {
                                    assert response.body() != null;
                                    JsonArray array = response.body().getAsJsonArray("ShowNotices");
                                    Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                    ArrayList<NoticeDetails> list = new ArrayList<>();
                                    if (array.size() > 0) {
                                        // the first chunk replaces the current list
                                        boolean firstChunk = chunkStart == -1;
                                        for (int i = 0; i < array.size(); i++) {
                                            NoticeDetails details = gson.fromJson(array.get(i).getAsJsonObject(), NoticeDetails.class);
                                            list.add(details);
                                            if (chunkStart == -1 && array.size() < 10) {
                                                hasMore = false;
                                            } else {
                                                hasMore = true;
                                            }
                                            if (i == (array.size() - 1)) {
                                                chunkStart = details.getNoticeId();
                                            }
                                        }

                                        // firstChunk is read here because the loop has already
                                        // moved chunkStart to the last notice id.
                                        if (firstChunk) {
                                            adapter.clear();
                                        }
                                        adapter.addItems(list);
                                        adapter.notifyDataSetChanged();

                                        mLayoutNoRecord.setVisibility(View.GONE);
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        // Same rule as the parent loader: an empty page stops
                                        // paging and shows the no-record view only on the first
                                        // page.
                                        hasMore = false;
                                        if (chunkStart == -1) {
                                            mLayoutNoRecord.setVisibility(View.VISIBLE);
                                            mRecyclerView.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                hasMore = true;
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hasMore = true;
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }

                        // Dismissed on every response path, including server errors.
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (context == null) return;
                        // Re-enables paging so a later scroll can retry the same cursor.
                        hasMore = true;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }
                    }
                });
    }

    /**
     * Requests the signed-in user's notices, sending UserId as the session's string, and appends
     * the page without clearing. Callers must check the network and show the dialog, and must
     * clear the adapter when restarting from chunkStart -1.
     */
    private void loadForCurrentUser() {
        JsonObject data = new JsonObject();
        data.addProperty("DbCon", SessionUtils.getDbCon(context));
        data.addProperty("UserId", SessionUtils.getUserId(context));
        data.addProperty("ChunkSize", 20);
        data.addProperty("ChunkStart", chunkStart);

        ApiClient.getInstance(context).getApiService().getUserNotices(
                AppUtils.getAuthToken(getActivity()), data).enqueue(
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (context == null) return;
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                if (!response.body().get("ShowNotices").isJsonNull()) {
                                    // A failure while parsing or reading the array is printed; the
                                    // dialog is still dismissed because that step sits outside the
                                    // try.
                                    try {
                                        assert response.body() != null;
                                        JsonArray array = response.body().getAsJsonArray("ShowNotices");
                                        Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                                        ArrayList<NoticeDetails> list = new ArrayList<>();
                                        if (array.size() > 0) {
                                            for (int i = 0; i < array.size(); i++) {
                                                NoticeDetails details = gson.fromJson(array.get(i).getAsJsonObject(), NoticeDetails.class);
                                                list.add(details);
                                                if (chunkStart == -1 && array.size() < 10) {
                                                    hasMore = false;
                                                } else {
                                                    hasMore = true;
                                                }
                                                if (i == (array.size() - 1)) {
                                                    // Advances the cursor exactly as the other two
                                                    // loaders do.
                                                    chunkStart = details.getNoticeId();
                                                }
                                            }

                                            adapter.addItems(list);
                                            adapter.notifyDataSetChanged();

                                            mRecyclerView.setVisibility(View.VISIBLE);
                                            mLayoutNoRecord.setVisibility(View.GONE);
                                        } else {
                                            hasMore = false;
                                            // The no-record view appears only when nothing was
                                            // loaded before.
                                            if (chunkStart == -1) {
                                                mLayoutNoRecord.setVisibility(View.VISIBLE);
                                                mRecyclerView.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                hasMore = true;
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hasMore = true;
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }

                        // Dismissed on every response path, including server errors and swallowed
                        // parse exceptions.
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (context == null) return;
                        hasMore = true;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss(context);
                        }
                    }
                });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // setupRecyclerView below touches the bound views, so binding must come first.
        bindViews(view);

        setupRecyclerView();

        // Created after setupRecyclerView; the listener only reaches it on a later scroll.
        progressDialog = new LoadingDialog(context, "Please wait...");

        if (getArguments() != null) {
            // getInt gives 0 when the key is missing, and the same holds for TEACHER_CLASS_ID
            // below.
            classId = getArguments().getInt("BraviBex.intent.extra.CLASS_ID");
            className = getArguments().getString("BraviBex.intent.extra.CLASS_NAME");

            if (getArguments().containsKey("BraviBex.intent.extra.PARENT_ID")) {
                parentId = getArguments().getString("BraviBex.intent.extra.PARENT_ID");
            }

            if (getArguments().containsKey("BraviBex.intent.extra.TEACHER_ID")) {
                teacherId = getArguments().getString("BraviBex.intent.extra.TEACHER_ID");
            }

            // The key is read with this exact mixed-case spelling.
            if (getArguments().containsKey("BraviBex.intent.extra.USer_TEACHER_ID")) {
                userTeacherId = getArguments().getString("BraviBex.intent.extra.USer_TEACHER_ID");
            }

            if (getArguments().containsKey("BraviBex.intent.extra.is_admin")) {
                isAdmin = getArguments().getBoolean("BraviBex.intent.extra.is_admin");
            }

            if (getArguments().containsKey("extra_activity_from")) {
                fromActivity = getArguments().getBoolean("extra_activity_from");
            }

            teacherClassId = getArguments().getInt("BraviBex.intent.extra.TEACHER_CLASS_ID");
        }

        if (!TextUtils.isEmpty(parentId)) {
            loadByParent(parentId);
        } else {
            if (shouldFetch) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    progressDialog.show();
                    if (SessionUtils.getUserType(context) == 1) {
                        if (userTeacherId == null) {
                            loadForCurrentUser();
                            // Returns at once; the view is still handed back while the request
                            // runs.
                            return view;
                        }
                        loadByUserId(Integer.parseInt(userTeacherId));
                    } else
                        loadByUserId(Integer.parseInt(SessionUtils.getUserId(context)));

                } else {
                    // No cursor change here; hasMore is still true from its initializer, so a
                    // scroll can trigger another attempt.
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case 101:
                    // Only a result carrying the refresh key triggers a reload.
                    if (data.getExtras().containsKey(AppUtils.EXTRA_REFRESH)) {
                        if (!TextUtils.isEmpty(parentId)) {
                            // Each reload path resets the cursor and clears the list before
                            // fetching the first page again.
                            chunkStart = -1;
                            adapter.clear();
                            loadByParent(parentId);
                        } else {
                            if (shouldFetch) {
                                if (NetworkUtils.isNetworkAvailable(context)) {
                                    progressDialog.show();
                                    if (SessionUtils.getUserType(context) == 1) {
                                        if (userTeacherId == null) {
                                            chunkStart = -1;
                                            adapter.clear();
                                            loadForCurrentUser();
                                            return;
                                        }

                                        chunkStart = -1;
                                        adapter.clear();
                                        loadByUserId(Integer.parseInt(userTeacherId));
                                    } else {
                                        chunkStart = -1;
                                        adapter.clear();
                                        loadByUserId(Integer.parseInt(SessionUtils.getUserId(context)));
                                    }
                                } else
                                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                case 102:
                    if (resultCode == Activity.RESULT_OK) {
                        // Resetting the cursor makes the next response count as the first page.
                        chunkStart = -1;
                        if (!TextUtils.isEmpty(parentId)) {
                            // a parent's notices come again from the parent's loader, which appends
                            adapter.clear();
                            loadByParent(parentId);
                            break;
                        }
                        // The class query clears the adapter itself on a first page, so only the
                        // current-user path clears here.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            progressDialog.show();
                            if (SessionUtils.getUserType(context) == 1) {
                                if (userTeacherId == null) {
                                    // loadForCurrentUser appends, so its first page would follow the old rows
                                    adapter.clear();
                                    loadForCurrentUser();
                                    return;
                                }

                                loadByUserId(Integer.parseInt(userTeacherId));
                            } else {
                                loadByUserId(Integer.parseInt(SessionUtils.getUserId(context)));
                            }

                        } else
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                    // Other request codes fall through to here and are ignored.
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into contributing the menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAdmin && fromActivity) {
            MenuItem item = menu.add(0, 2, 2, "")
                    .setIcon(getResources().getDrawable(R.drawable.plus));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        menu.add(1, 1, 1, "")
                .setIcon(R.drawable.info)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:

                // Assumes the stored context is an AppCompatActivity, or this cast throws ClassCastException.
                FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                ArrayList<MenuOption> listItems = new ArrayList<>();
                listItems.add(new MenuOption(R.drawable.add_event, "Save to Calender", ""));
                OptionsDialog optionsDialog = new OptionsDialog(context, listItems);
                optionsDialog.show(fragmentManager, "");
                break;

            case 2:
                Bundle bundle = new Bundle();
                bundle.putInt("BraviBex.intent.extra.CLASS_ID", classId);
                // DATE is a boolean flag here, unlike the formatted string sent to the detail
                // screen.
                bundle.putBoolean("BraviBex.intent.extra.DATE", true);
                // is_admin carries fromActivity, not isAdmin.
                bundle.putBoolean("BraviBex.intent.extra.is_admin", fromActivity);
                bundle.putString("BraviBex.intent.extra.frag_tag", NewNoticeFragment.TAG);
                bundle.putString("BraviBex.intent.extra.CLASS_NAME", className);
                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", teacherClassId);
                bundle.putString("BraviBex.intent.extra.TEACHER_ID", teacherId);
                Intent intent = new Intent(context, FragmentHolderActivity.class).putExtras(bundle);
                // Request code 101 makes onActivityResult reload the list when the new-notice
                // screen returns the refresh extra.
                startActivityForResult(intent, 101);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context reference taken in onAttach.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
