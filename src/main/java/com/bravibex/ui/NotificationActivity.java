/*
 * Shows a paged list of the signed-in user's notifications and opens a matching screen when one is
 * tapped. Every page comes from loadNotifications, which posts the current status filter, category
 * and cursor to the notifications API and appends the parsed items to NotificationAdapter. The
 * scroll listener, the filter dialog and the options menu all lead back to that method. They share
 * mChunkStart, mStatusId, mCategoryId and mHasMore, and a filter or category change must reset
 * mChunkStart to -1 and clear the adapter before loading, or the new results would be appended
 * after the old rows. Tapping an unread item also calls markAsRead, which drops that item from the
 * list once the server answers successfully.
 */
package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.Fragment.StudentAttendanceCalendarFargment;
import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.NotificationAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.dialog.NotificationFilterDialog;
import com.bravibex.model.NotificationItem;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.EndlessScrollListener;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

public class NotificationActivity extends BaseActivity {

    /**
     * Made visible, and the list hidden, only when a first-page request (cursor -1) returns an
     * empty array; any non-empty page hides it again.
     */
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    @BindView(R.id.recyclerNotification)
    RecyclerView mRecyclerNotification;

    /**
     * Created in initRecyclerView before the first load; the filter dialog, the menu and
     * markAsRead all use it, so they assume onCreate has run.
     */
    private NotificationAdapter mAdapter;
    /**
     * Shown at the start of each network load and dismissed in both the success and failure
     * callbacks.
     */
    private LoadingDialog mProgressDialog;
    /**
     * Paging cursor sent as ChunkStart. A value of -1 requests the first page; otherwise it holds
     * the id of the last item of the previous page. Every filter or category change resets it to
     * -1.
     */
    private int mChunkStart = -1;
    /**
     * Category sent as CategoryId: -1 at start and from action_all, then 1, 2, 3 or 4 from the
     * cards, leave, messages and other menu items.
     */
    private int mCategoryId = -1;
    /**
     * Stays true only when the last page came back full (20 items), or when a load failed. It is
     * cleared before each scroll-triggered load so that only one such load runs at a time.
     */
    private boolean mHasMore = true;
    /**
     * Status filter sent as StatusId. It starts at 0, which matches the Unread title set in
     * onCreate, and is replaced by the filter dialog's choice.
     */
    private int mStatusId = 0;

    /**
     * Only the fab id is handled; a click from any other view falls through the switch and does
     * nothing.
     */
    @OnClick
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                FragmentManager fm = getSupportFragmentManager();
                // The dialog is given the current mStatusId. Its callback resets the cursor and
                // empties the adapter before loading, so the chosen filter starts from its own
                // first page.
                NotificationFilterDialog dialog = new NotificationFilterDialog(NotificationActivity.this, mStatusId, new NotificationFilterDialog.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelected(int filterId) {
                        NotificationActivity.this.mStatusId = filterId;
                        NotificationActivity.this.mChunkStart = -1;
                        NotificationActivity.this.mAdapter.clear();
                        loadNotifications();
                        // The title follows the chosen id: 0 Unread, 1 Read, -1 All. Any other id
                        // reloads the list but leaves the title unchanged.
                        switch (filterId) {
                            case 0:
                                getSupportActionBar().setTitle("Notifications(Unread)");
                                break;
                            case 1:
                                getSupportActionBar().setTitle("Notifications(Read)");
                                break;
                            case -1:
                                getSupportActionBar().setTitle("Notifications(All)");
                                break;
                        }
                    }
                });

                dialog.show(fm, "");
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come before initRecyclerView, which reads mRecyclerNotification and
        // mLayoutNoRecord through the adapter and load paths.
        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Notifications(Unread)");
        }

        mProgressDialog = new LoadingDialog(this, "Please wait...");
        initRecyclerView();
    }

    /**
     * Builds the adapter with its tap handler, gives the RecyclerView a vertical layout and an
     * endless-scroll listener, then starts the first page load.
     */
    private void initRecyclerView() {
        mAdapter = new NotificationAdapter(new NotificationAdapter.NotificationItemListener() {
            @Override
            public void onItemClick(View view, final NotificationItem notificationItem, int position, boolean isLongClick) {
                // markAsRead runs asynchronously, so navigation below starts at once without
                // waiting for the server's answer.
                if (!notificationItem.isRead()) {
                    markAsRead(notificationItem);
                }
                // The intent stays null for any type id not listed below, so tapping such an item
                // only marks it read.
                Intent intent = null;
                // The type id comes from the item's data object, and the id extras mostly come
                // from that data, not from the item itself.
                switch (notificationItem.getData().getTypeId()) {
                    // Types 7, 8, 16, 17, 18, 24 and 25 all open ViewDetailsActivity with the data
                    // id and CALL_FROM set to Notice.
                    case 16:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Notice");
                        break;
                    case 17:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Notice");
                        break;
                    case 18:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Notice");
                        break;
                    // Types 21 and 22 open the same fragment as 12 and 13, but pass the teacher id
                    // and CALL_FROM Teacher instead of the student id and CALL_FROM Student.
                    case 22:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("BraviBex.intent.extra.card_type", "A");
                        intent.putExtra("BraviBex.intent.extra.TEACHER_ID", SessionUtils.getTeacherId(NotificationActivity.this));
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Teacher");
                        break;
                    case 21:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("BraviBex.intent.extra.card_type", "W");
                        intent.putExtra("BraviBex.intent.extra.TEACHER_ID", SessionUtils.getTeacherId(NotificationActivity.this));
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Teacher");
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 19:
                    case 20:
                        // These five types start LeaveApplicationsActivity right here and then
                        // null the intent, so the shared startActivity at the end is skipped and
                        // the screen opens once.
                        intent = new Intent(NotificationActivity.this, LeaveApplicationsActivity.class);
                        startActivity(intent);
                        intent = null;
                        break;
                    case 12:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("BraviBex.intent.extra.card_type", "W");
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", SessionUtils.getStudentId(NotificationActivity.this));
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Student");
                        break;
                    case 13:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("BraviBex.intent.extra.frag_tag", PreviousWarningCardFragment.TAG);
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", SessionUtils.getStudentId(NotificationActivity.this));
                        intent.putExtra("BraviBex.intent.extra.card_type", "A");
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Student");
                        break;
                    case 7:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Notice");
                        break;
                    case 8:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Notice");
                        break;
                    case 14:
                        // Chaining works because Intent.putExtra returns the same Intent it was
                        // called on.
                        intent = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class)
                                .putExtra("BraviBex.intent.extra.STUDENT_ID", SessionUtils.getStudentId(NotificationActivity.this))
                                .putExtra("BraviBex.intent.extra.PARENT_ID", SessionUtils.getParentId(NotificationActivity.this));
                        break;
                    case 15:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("BraviBex.intent.extra.frag_tag", StudentAttendanceCalendarFargment.TAG);
                        // The session's student id is parsed to an int here, whereas types 12, 13
                        // and 14 pass it unconverted.
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", Integer.parseInt(SessionUtils.getStudentId(NotificationActivity.this)));
                        intent.putExtra("BraviBex.intent.extra.name", "Attendance");
                        break;
                    case 5:
                        intent = new Intent(NotificationActivity.this, AdminNoteCommentActivity.class);
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
                        // The STUDENT_ID extra carries the notification data's own id, turned into
                        // a String.
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", String.valueOf(notificationItem.getData().getId()));
                        break;
                    case 1:
                        // Types 1 and 2 both open WarningCardDetailActivity with the data id,
                        // differing only in card_type W or A.
                        intent = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
                        intent.putExtra("BraviBex.intent.extra.card_type", "W");
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        break;
                    case 2:
                        intent = new Intent(NotificationActivity.this, WarningCardDetailActivity.class);
                        intent.putExtra("BraviBex.intent.extra.card_type", "A");
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", AppUtils.NOTIFICATION);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        break;
                    case 3:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        // Types 3 and 4 name their fragment with a literal tag string and pass the
                        // data id as STUDENT_ID.
                        intent.putExtra("BraviBex.intent.extra.frag_tag", "StudentLeaveFragment");
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", notificationItem.getData().getId());
                        intent.putExtra("extra_activity_from", AppUtils.NOTIFICATION);
                        break;
                    case 4:
                        intent = new Intent(NotificationActivity.this, FragmentHolderActivity.class);
                        intent.putExtra("BraviBex.intent.extra.frag_tag", "TeacherLeaveFragment");
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", notificationItem.getData().getId());
                        intent.putExtra("extra_activity_from", AppUtils.NOTIFICATION);
                        break;
                    case 26:
                    case 27:
                        intent = new Intent(NotificationActivity.this, AppointmentListActivity.class);
                        break;
                    case 23:
                        intent = new Intent(NotificationActivity.this, NoticeDashboardTabActivity.class);
                        break;
                    case 31:
                        intent = new Intent(NotificationActivity.this, VideoActivity.class);
                        // VideoActivity receives the data's reference id under its own key, in
                        // addition to the data id.
                        intent.putExtra("con_is_video_id", notificationItem.getData().getReferenceId());
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.IS_SCHOOL_VIDEO", true);
                        break;
                    case 24:
                    case 25:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Notice");
                        break;
                    case 28:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Work");
                        break;
                    case 29:
                        // Unlike 28, 30 and 33, this case passes CALL_FROM as lowercase "work" and
                        // also sets extra_activity_from.
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("extra_activity_from", "Notification");
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "work");
                        break;
                    case 30:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Work");
                        break;
                    case 32:
                        intent = new Intent(NotificationActivity.this, SubmitHomeworkActivity.class);
                        intent.putExtra("BraviBex.intent.extra.WORK_ID", notificationItem.getData().getId());
                        // The data id becomes the work id, and the data's reference id is parsed
                        // to an int and passed as the student id.
                        intent.putExtra("BraviBex.intent.extra.STUDENT_ID", Integer.parseInt(notificationItem.getData().getReferenceId()));
                        break;
                    case 33:
                        intent = new Intent(NotificationActivity.this, ViewDetailsActivity.class);
                        intent.putExtra("BraviBex.intent.extra.ID", notificationItem.getData().getId());
                        intent.putExtra("BraviBex.intent.extra.CALL_FROM", "Work");
                        break;
                }
                // A null intent here means either an unlisted type or a leave type that has
                // already started its screen.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // The same layout manager is passed to EndlessScrollListener below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerNotification.setLayoutManager(layoutManager);
        mRecyclerNotification.setAdapter(mAdapter);
        // The page and totalItemsCount arguments are ignored; paging follows mChunkStart alone.
        mRecyclerNotification.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Clearing the flag before the request stops repeated scroll callbacks from
                // starting overlapping loads. The load sets it again when a full page arrives or
                // when it fails.
                if (mHasMore) {
                    mHasMore = false;
                    loadNotifications();
                }
            }
        });
        // First load, with mChunkStart still -1, so the first page is requested.
        loadNotifications();
    }

    /**
     * Fetches one page of 20 for the current status, category and cursor, and appends it to the
     * list. Without network it shows a toast and returns. A load that gets no page sets mHasMore
     * again, so the next scroll asks once more.
     */
    private void loadNotifications() {
        if (!NetworkUtils.isNetworkAvailable(NotificationActivity.this)) {
            mHasMore = true;
            Toast.makeText(NotificationActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // From here on, every outcome goes through onResponse or onFailure, and both dismiss this
        // dialog.
        mProgressDialog.show();

        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        // UserId depends on the user type: type 2 sends the parent id, type 1 sends the literal
        // "-1", and any other type sends the teacher id.
        params.addProperty("UserId", SessionUtils.getUserType(NotificationActivity.this) == 2 ? SessionUtils.getParentId(NotificationActivity.this) : SessionUtils.getUserType(NotificationActivity.this) == 1 ? "-1" : SessionUtils.getTeacherId(NotificationActivity.this));
        params.addProperty("UserTypeId", SessionUtils.getUserType(this));
        // The page size 20 must match the arr.size() == 20 test in onResponse. If only one of them
        // changes, the check for more pages gives the wrong answer.
        params.addProperty("ChunkSize", 20);
        params.addProperty("ChunkStart", mChunkStart);
        params.addProperty("StatusId", mStatusId);
        params.addProperty("CategoryId", mCategoryId);
        // The call is enqueued. On Android, Retrofit delivers these callbacks on the main thread,
        // so they can change views and show toasts directly.
        ApiClient.getInstance(NotificationActivity.this).getApiService().retrieveNotifications(AppUtils.getAuthToken(NotificationActivity.this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Status is compared ignoring case. Any other value shows the server's Message
                    // text and re-arms paging.
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // The array is read only when the isJsonNull() check fails. Otherwise neither the
                        // list nor the empty-state view changes.
                        if (!response.body().get("RetreiveNotification").isJsonNull()) {
                            assert response.body() != null;
                            JsonArray arr = response.body().getAsJsonArray("RetreiveNotification");
                            com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
                            // Parsing is lenient, and BooleanTypeAdapter is registered for
                            // primitive boolean fields of NotificationItem. The Gson instance is
                            // rebuilt on every response.
                            Gson gson = builder.setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            ArrayList<NotificationItem> list = new ArrayList<>();
                            if (arr.size() > 0) {
                                // Example: a full page of 20 whose last item has id 345 sets
                                // mChunkStart to 345 and mHasMore to true, so the next scroll
                                // sends ChunkStart 345. A later page of 7 sets mHasMore to false,
                                // and scrolling loads nothing more.
                                for (int i = 0; i < arr.size(); i++) {
                                    NotificationItem item = gson.fromJson(arr.get(i).getAsJsonObject(), NotificationItem.class);
                                    list.add(item);
                                    if (i == arr.size() - 1) {
                                        mChunkStart = item.getId();
                                    }
                                    // This test depends only on the page size, so setting it on
                                    // every pass gives the same result as setting it once after
                                    // the loop.
                                    if (arr.size() == 20)
                                        mHasMore = true;
                                    else
                                        mHasMore = false;
                                }
                                // addItems appends to what is already shown; the list is emptied
                                // only by the filter and menu paths, before their reload.
                                mAdapter.addItems(list);
                                mAdapter.notifyDataSetChanged();
                                mLayoutNoRecord.setVisibility(View.GONE);
                                mRecyclerNotification.setVisibility(View.VISIBLE);
                            } else {
                                // An empty page ends paging. The empty-state view appears only for
                                // a first-page request, so an empty later page leaves the rows
                                // already shown in place.
                                mHasMore = false;
                                if (mChunkStart == -1) {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerNotification.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // The cursor is left unchanged, so the retry on the next scroll asks for
                        // the same page.
                        mHasMore = true;
                        Toast.makeText(NotificationActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error or a missing body is handled like a failed load: paging is
                    // re-armed and the HTTP status message is shown.
                    mHasMore = true;
                    Toast.makeText(NotificationActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (mProgressDialog != null)
                    mProgressDialog.dismiss(NotificationActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network or parsing failure the cursor stays put and paging is re-armed, so
                // the next scroll asks for the same page again.
                mHasMore = true;
                Toast.makeText(NotificationActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null)
                    mProgressDialog.dismiss(NotificationActivity.this);
            }
        });
    }

    /**
     * Sends the item's own id, not its data id, to the mark-read endpoint. On success the item is
     * flagged read and removed from the adapter, so it leaves the list whatever filter is active;
     * a failure only shows a toast.
     */
    private void markAsRead(final NotificationItem item) {
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(NotificationActivity.this));
        params.addProperty("Id", item.getId());

        ApiClient.getInstance(NotificationActivity.this).getApiService().markNotificationRead(AppUtils.getAuthToken(NotificationActivity.this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    item.setRead(true);
                    mAdapter.removeItem(item);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(NotificationActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (mProgressDialog != null)
                    mProgressDialog.dismiss(NotificationActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(NotificationActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null)
                    mProgressDialog.dismiss(NotificationActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The category menu is inflated after the superclass has had its turn with the same menu.
        getMenuInflater().inflate(R.menu.menu_notification_categories, menu);
        return true;
    }

    /**
     * Each category item sets mCategoryId, resets the cursor and list, and loads that category's
     * first page. The status filter in mStatusId is kept.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_all:
                mCategoryId = -1;
                mChunkStart = -1;
                mAdapter.clear();
                loadNotifications();
                break;
            case R.id.action_cards:
                mCategoryId = 1;
                mChunkStart = -1;
                mAdapter.clear();
                loadNotifications();
                break;
            case R.id.action_leave:
                mCategoryId = 2;
                mChunkStart = -1;
                mAdapter.clear();
                loadNotifications();
                break;
            case R.id.action_messages:
                mCategoryId = 3;
                mChunkStart = -1;
                mAdapter.clear();
                loadNotifications();
                break;
            case R.id.action_other:
                mCategoryId = 4;
                mChunkStart = -1;
                mAdapter.clear();
                loadNotifications();
                break;
            // Up navigation closes the activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
