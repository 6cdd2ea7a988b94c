/*
 * Lists either works (homework, tests, assignments) or notices for one student, picked by the
 * "extra_activity_from" argument, and opens ViewDetailsActivity for a tapped item. onCreateView
 * reads the arguments, sets the empty-state image and text, builds both adapters in
 * setupRecyclerView, attaches the one for the mode, and requests the first page. Paging shares two
 * fields: chunkStart (-1 before any page, then the id of the last item received) and canLoadMore
 * (the gate the scroll listener checks, cleared when a request starts and set again by the
 * callbacks). The host context is held from onAttach to onDetach, and the network callbacks return
 * early once it is null.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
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

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import butterknife.BindView;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.PreviousNoticeAdapter;
import com.bravibex.adapter.PreviousWorkAdapterNew;
import com.bravibex.model.MenuOption;
import com.bravibex.model.NoticeDetails;
import com.bravibex.model.PreviousWork;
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
import java.util.Calendar;

public class HomeworkNoticeFragment extends BackPressListener {
    private LoadingDialog progressDialog;
    /**
     * Read from the arguments and sent as StudentId in both requests.
     */
    private int studentId;
    /**
     * "Homework" (any case) selects works; any other value selects notices. It is checked in
     * onCreateView, setupRecyclerView, onLoadMore and the options menu.
     */
    private String activityFrom;
    /**
     * Sent as EffectiveText; "ALL" keeps today as the effective date, and any other value moves it
     * one day ahead.
     */
    private String callFrom;
    private Context context;

    @BindView(R.id.recyclerPreviousWork)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_text)
    TextView mTxtEmpty;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;
    @BindView(R.id.image_no_record)
    ImageView mImgHW;

    /**
     * Paging cursor: -1 asks for the first page, and after each non-empty page it holds the last
     * item's id. For example, if a page ends with id 512, the next request sends ChunkStart 512.
     */
    private int chunkStart = -1;
    /**
     * False while a request is outstanding or once paging has ended; only the scroll listener
     * reads it.
     */
    private boolean canLoadMore = true;
    private PreviousWorkAdapterNew homeworkAdapter;
    private PreviousNoticeAdapter noticeAdapter;
    private String date, selectedDate;
    /**
     * Holds the fragment arguments after onCreateView; each item click then replaces it with a
     * fresh Bundle for the detail screen.
     */
    private Bundle arguments;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the asynchronous callbacks can tell, through onDetach nulling it, whether the
        // fragment is still attached.
        this.context = context;
    }

    /**
     * Tells a date-only notice value from one with a time: the "MM/dd/yyyy" pattern yields 10
     * characters (short), while "MM/dd/yyyy HH:mm:ss" yields 19 (long). Quote characters still
     * count here, since callers strip them only when parsing.
     */
    private boolean isShortLength(String date) {
        return date.length() <= 18;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Views must be bound before the empty-state views and the RecyclerView are touched below.
        bindViews(rootView);
        arguments = getArguments();
        // getInt falls back to 0 when the student id key is missing; the two string fields keep
        // their previous values.
        if (arguments != null) {
            if (arguments.containsKey("extra_activity_from")) {
                activityFrom = arguments.getString("extra_activity_from");
            }
            if (arguments.containsKey("BraviBex.intent.extra.CALL_FROM")) {
                callFrom = arguments.getString("BraviBex.intent.extra.CALL_FROM");
            }
            studentId = arguments.getInt("BraviBex.intent.extra.STUDENT_ID");
        }

        if (activityFrom.equalsIgnoreCase("Homework")) {
            // The drawable is copied and mutated so that the multiply tint changes only this copy
            // and not other drawables loaded from the same resource.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.homework).getConstantState().newDrawable().mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(drawable);
            mTxtEmpty.setText("Work not found.");
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.notice).getConstantState().newDrawable().mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#aa6eab"), PorterDuff.Mode.MULTIPLY));
            mImgHW.setBackground(drawable);
            mTxtEmpty.setText("Notice not found.");
        }
        // Created before setupRecyclerView because the scroll listener shows this dialog on later
        // pages.
        progressDialog = new LoadingDialog(context, "Please wait...");
        setupRecyclerView();
        // The first page is requested only with a network; the dialog shown here is dismissed by
        // the request's callback.
        if (NetworkUtils.isNetworkAvailable(context)) {
            progressDialog.show();
            if (activityFrom.equalsIgnoreCase("Homework")) {
                loadHomework();
            } else {
                loadNotices();
            }
        } else
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        return rootView;
    }

    /**
     * Builds both adapters whatever the mode, attaches the one that matches activityFrom, and
     * installs the paging listener. Both loaders rely on the adapters existing, so this must run
     * before any load.
     */
    private void setupRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        homeworkAdapter = new PreviousWorkAdapterNew(new PreviousWorkAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(View v, PreviousWork work, int pos) {

                // Each click builds a new Bundle, so values from an earlier click never carry
                // over.
                arguments = new Bundle();
                arguments.putString("BraviBex.intent.extra.TYPE", work.getType());
                // Tests keep the time ("MMM dd yyyy hh:mma", so 14:05:00 becomes 02:05PM), and
                // other types keep only the date. A parse failure is printed and DATE is left out,
                // but the screen still opens.
                try {
                    if (work.getType().equalsIgnoreCase("Test")) {
                        arguments.putString("BraviBex.intent.extra.DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDate(), "MMM dd yyyy hh:mma"));
                    } else {
                        arguments.putString("BraviBex.intent.extra.DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDate(), "MMM dd, yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A separate try, so a failure on the selected date does not drop the main date,
                // or the reverse.
                try {
                    if (work.getType().equalsIgnoreCase("Test")) {
                        arguments.putString("BraviBex.intent.extra.SELECTED_DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getSelectedDate(), "MMM dd yyyy hh:mma"));
                    } else {
                        arguments.putString("BraviBex.intent.extra.SELECTED_DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getSelectedDate(), "MMM dd, yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                arguments.putString(AppUtils.EXTRA_TITLE, work.getTitle());
                arguments.putString("BraviBex.intent.extra.DESCRIPTION", work.getDescription());
                arguments.putString("BraviBex.intent.extra.SUBJECT", work.getSubject());
                arguments.putString("BraviBex.intent.extra.TEACHER", work.getTeacher());
                arguments.putString("BraviBex.intent.extra.CLASS_NAME", work.getClassName());
                arguments.putInt("BraviBex.intent.extra.WORK_ID", work.getWorkId());
                arguments.putBoolean("BraviBex.intent.extra.is_work_submitted", work.isWorkSubmitted());
                arguments.putInt("BraviBex.intent.extra.APPROVAL_STATUS", work.getApprovalStatus());
                // Passes on the list's mode, not the item type.
                arguments.putString("BraviBex.intent.extra.CALL_FROM", activityFrom);
                arguments.putBoolean("BraviBex.intent.extra.enable_comment", work.isCommentEnabled());
                arguments.putBoolean("BraviBex.intent.extra.is_solution", work.isSolution());
                arguments.putString(AppUtils.EXTRA_DESC, work.getDesc());
                arguments.putString(AppUtils.EXTRA_TITLE, work.getTitle());
                arguments.putParcelableArrayList("BraviBex.intent.extra.IMAGES", work.getAttachments());
                arguments.putString("BraviBex.intent.extra.TEACHER_ID", "");
                arguments.putBoolean("BraviBex.intent.extra.is_admin", false);

                startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(arguments));
            }
        });

        noticeAdapter = new PreviousNoticeAdapter(context, new PreviousNoticeAdapter.OnNoticeClickListener() {
            @Override
            public void onNoticeClick(View v, NoticeDetails notice, int pos) {
                // Notices always travel as type "NOTICE", with no per-item type.
                arguments = new Bundle();
                arguments.putString("BraviBex.intent.extra.TYPE", "NOTICE");
                arguments.putString(AppUtils.EXTRA_TITLE, notice.getTitle());

                // The date is added only when present; runs of spaces are collapsed before the
                // length test, and quotes are stripped before parsing.
                if (!TextUtils.isEmpty(notice.getDate())) {
                    if (isShortLength(notice.getDate().replaceAll(" +", " ")))
                        date = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", notice.getDate().replace("\"", "")));
                    else // with its time
                        date = DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", notice.getDate().replace("\"", ""), "MMM dd, yyyy");
                    arguments.putString("BraviBex.intent.extra.DATE", date);
                }

                // none when the notice has none, so no earlier click's date is sent
                selectedDate = null;
                if (!TextUtils.isEmpty(notice.getSelectedDate())) {
                    if (isShortLength(notice.getSelectedDate().replaceAll(" +", " ")))
                        selectedDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", notice.getSelectedDate().replace("\"", "")));
                    else // with its time
                        selectedDate = DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", notice.getSelectedDate().replace("\"", ""), "MMM dd, yyyy");
                }

                // Put even when null, so the key is always present for notices.
                arguments.putString("BraviBex.intent.extra.SELECTED_DATE", selectedDate);
                arguments.putString("BraviBex.intent.extra.DESCRIPTION", notice.getDescription());
                // CALL_FROM names PreviousNoticeFragment, not this class.
                arguments.putString("BraviBex.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName());

                arguments.putParcelableArrayList("BraviBex.intent.extra.IMAGES", notice.getAttachments());
                arguments.putString("extra_entity_for", notice.getEntityFor());
                arguments.putBoolean("BraviBex.intent.extra.enable_comment", notice.isCommentEnabled());
                arguments.putBoolean("BraviBex.intent.extra.is_solution", false);
                arguments.putBoolean("BraviBex.intent.extra.is_admin", false);
                arguments.putParcelableArrayList(AppUtils.EXTRA_FILES, notice.getAttachments());
                arguments.putString("extra_entity_for", notice.getEntityFor());
                arguments.putString("BraviBex.intent.extra.TEACHER_ID", "");
                arguments.putInt("BraviBex.intent.extra.WORK_ID", notice.getNoticeId());
                // APPROVAL_STATUS is added, as boolean true, only for user type 3.
                if (SessionUtils.getUserType(context) == 3)
                    arguments.putBoolean("BraviBex.intent.extra.APPROVAL_STATUS", true);

                startActivity(new Intent(context, ViewDetailsActivity.class).putExtras(arguments));
            }
        });

        // Vertical and not reversed, so items appear in the order the server returns them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        if (activityFrom.equalsIgnoreCase("Homework"))
            mRecyclerView.setAdapter(homeworkAdapter);
        else
            mRecyclerView.setAdapter(noticeAdapter);

        // onLoadMore can fire again on each scroll; the canLoadMore gate turns those repeats into
        // at most one request at a time.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int firstVisibleItem) {
                // Repeat calls are ignored while a request is outstanding. With no network the
                // flag is set again after the toast, so a later scroll can retry.
                if (canLoadMore) {
                    canLoadMore = false;
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        progressDialog.show();
                        if (activityFrom.equalsIgnoreCase("Homework"))
                            loadHomework();
                        else
                            loadNotices();
                    } else {
                        canLoadMore = true;
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds a single icon-only item with id 1, always in the action bar; onOptionsItemSelected
        // matches that id.
        menu.add(0, 1, 1, "").setIcon(R.drawable.info).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The host must be an AppCompatActivity; this cast throws otherwise.
                FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
                ArrayList<MenuOption> options = new ArrayList<>();
                // Type filters appear only for works, "Save to Calender" appears always, and the
                // three approval states appear for any user type except 2.
                if (activityFrom.equalsIgnoreCase("Homework")) {
                    options.add(new MenuOption(R.drawable.ic_homework, "Homework", ""));
                    options.add(new MenuOption(R.drawable.ic_test, "Test", ""));
                    options.add(new MenuOption(R.drawable.ic_assignment, "Assignment", ""));
                }
                options.add(new MenuOption(R.drawable.add_event, "Save to Calender", ""));
                if (SessionUtils.getUserType(context) != 2) {
                    options.add(new MenuOption(R.drawable.ic_waiting, "Pending for approval", ""));
                    options.add(new MenuOption(R.drawable.ic_approved, "Approved", ""));
                    options.add(new MenuOption(R.drawable.ic_not_approved, "Not Approved", ""));
                }

                OptionsDialog optionsDialog = new OptionsDialog(context, options);
                optionsDialog.show(fragmentManager, "");
                break;

        }
        // Returns the superclass result even for item 1, after the dialog has been shown.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page of works after the current cursor and appends it to homeworkAdapter. The
     * caller shows the dialog and clears canLoadMore first; every callback path that passes the
     * detach check dismisses the dialog.
     */
    public void loadHomework() {
        JsonObject jsonObject = new JsonObject();

        Calendar calendar = Calendar.getInstance();
        // The effective date is today for "ALL" and tomorrow otherwise, sent as text in "MMM dd,
        // yyyy" form.
        if (!callFrom.equalsIgnoreCase("ALL"))
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        long effectiveTime = calendar.getTimeInMillis();
        String formattedDate = DateUtils.formatDate("MMM dd, yyyy", effectiveTime);

        // Pages hold up to 20 items; chunkStart marks where the next page starts.
        jsonObject.addProperty("ChunkSize", 20);
        jsonObject.addProperty("ChunkStart", chunkStart);
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(context));
        jsonObject.addProperty("EffectiveDate", formattedDate);
        jsonObject.addProperty("EffectiveText", callFrom);
        jsonObject.addProperty("StudentId", studentId);
        jsonObject.addProperty("Entity", SessionUtils.getEntity(context));
        jsonObject.addProperty("EntityId", SessionUtils.getEntityId(context));

        // Enqueued asynchronously; Retrofit on Android delivers these callbacks on the main
        // thread, so views can be updated directly.
        ApiClient.getInstance(context).getApiService().getWorks(AppUtils.getAuthToken(getActivity()), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Stop here if the fragment was detached while the request ran.
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared ignoring case; any other status shows the server's
                    // Message.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        if (!(response.body().get("Works").isJsonNull())) {
                            assert response.body() != null;
                            JsonArray array = response.body().getAsJsonArray("Works");

                            // Lenient parsing, with BooleanTypeAdapter used for every boolean
                            // field of PreviousWork.
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();

                            ArrayList<PreviousWork> works = new ArrayList<>();

                            // The flag is rewritten for each item, so only its value after the
                            // last item counts. chunkStart changes only at that last item, so on
                            // the first page it is still -1 throughout. Seven items give false and
                            // twelve give true; on any later page it ends true whatever the size.
                            if (array.size() > 0) {
                                for (int i = 0; i < array.size(); i++) {
                                    PreviousWork previousWork = gson.fromJson(array.get(i).getAsJsonObject(), PreviousWork.class);
                                    works.add(previousWork);
                                    // a first page with fewer than 10 items has nothing more to load
                                    if (chunkStart != -1 || works.size() >= 10)
                                        canLoadMore = true;
                                    else
                                        canLoadMore = false;
                                    if (i == array.size() - 1)
                                        chunkStart = previousWork.getWorkId();
                                }
                                // The whole page is handed over at once, followed by a full
                                // refresh.
                                homeworkAdapter.addItems(works);
                                homeworkAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page ends paging; the no-record view replaces the list
                                // only if nothing was ever loaded (chunkStart still -1).
                                canLoadMore = false;
                                if (chunkStart == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Paging is re-enabled on a server or HTTP error, so a later scroll
                        // retries the same chunkStart.
                        canLoadMore = true;
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    canLoadMore = true;
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached on every path once the detach check has passed.
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                // A network failure also re-enables paging so that scrolling retries.
                canLoadMore = true;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }
        });
    }

    /**
     * Same flow as loadHomework, but it uses the notices endpoint, reads the "Notices" array and
     * uses each notice's id as the cursor.
     */
    public void loadNotices() {
        JsonObject jsonObject = new JsonObject();

        Calendar calendar = Calendar.getInstance();
        if (!callFrom.equalsIgnoreCase("ALL"))
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        long effectiveTime = calendar.getTimeInMillis();
        String formattedDate = DateUtils.formatDate("MMM dd, yyyy", effectiveTime);

        // ChunkSize is sent here as the string "20", while loadHomework sends the number 20.
        jsonObject.addProperty("ChunkSize", "20");
        jsonObject.addProperty("ChunkStart", chunkStart);
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(context));
        jsonObject.addProperty("EffectiveDate", formattedDate);
        jsonObject.addProperty("EffectiveText", callFrom);
        jsonObject.addProperty("StudentId", studentId);
        jsonObject.addProperty("Entity", SessionUtils.getEntity(context));
        // EntityId comes from the notice-specific session value, unlike the works request.
        jsonObject.addProperty("EntityId", SessionUtils.getNoticeEntityId(context));

        ApiClient.getInstance(context).getApiService().getNotices(AppUtils.getAuthToken(getActivity()), jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (context == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // Parses only when the array is not JSON null; otherwise nothing changes.
                        if (!(response.body().get("Notices").isJsonNull())) {
                            assert response.body() != null;
                            JsonArray array = response.body().getAsJsonArray("Notices");
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            ArrayList<NoticeDetails> notices = new ArrayList<>();

                            if (array.size() > 0) {
                                for (int i = 0; i < array.size(); i++) {
                                    NoticeDetails noticeDetails = gson.fromJson(array.get(i).getAsJsonObject(), NoticeDetails.class);
                                    notices.add(noticeDetails);
                                    // Same rule as for works: a first page needs at least ten
                                    // notices to keep paging.
                                    if (chunkStart != -1 || notices.size() >= 10)
                                        canLoadMore = true;
                                    else
                                        canLoadMore = false;
                                    if (i == array.size() - 1)
                                        chunkStart = noticeDetails.getNoticeId();
                                }
                                noticeAdapter.addItems(notices);
                                noticeAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page stops paging and shows the no-record view only
                                // when nothing was loaded before.
                                canLoadMore = false;
                                if (chunkStart == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // On a server or HTTP error the flag is set back so that scrolling can
                        // retry.
                        canLoadMore = true;
                        Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    canLoadMore = true;
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (context == null) return;
                // Failure re-enables paging and shows the not-responding message.
                canLoadMore = true;
                Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (progressDialog != null)
                    progressDialog.dismiss(context);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending callbacks check this and return early, so they never show toasts or dismiss the
        // dialog after detach.
        context = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if a request was still outstanding when the fragment was destroyed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
