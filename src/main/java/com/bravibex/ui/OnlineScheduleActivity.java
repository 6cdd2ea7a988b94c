/*
 * Shows a seven-day strip and the online class schedules for a chosen day, fetched from a remote
 * API, and lets the user join or delete a schedule. onCreate writes today's date into the date
 * text. setupViews then creates the schedule adapter and loads that day, and loadWeek fills the
 * week strip around it. Tapping a day or picking a date in the dialog rewrites the date text,
 * which loadSchedules sends as ForDate, and then refreshes the list. The shared calendar holds the
 * picked date, and dateChanged tells loadWeek whether to reload schedules itself. User type 3 gets
 * its own endpoint and an add action in the menu.
 */
package com.bravibex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.ui.activity.BaseActivity;
import base.network.NetworkUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.adapter.AdapterHorizontalList;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.OnlineScheduleAdapter;
import com.bravibex.adapter.TimetableAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.DayItem;
import com.bravibex.model.OnlineSchedule;
import com.bravibex.model.TimetableEntry;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OnlineScheduleActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;

    @BindView(R.id.recyclerClasses)
    RecyclerView mRecyclerView;

    @BindView(R.id.recyclerTime)
    RecyclerView mRecyclerViewTime;

    @BindView(R.id.date)
    TextView mTxtDate;

    @BindView(android.R.id.empty)
    TextView mTxtEmpty;

    /**
     * Holds the selected date. The picker opens on it and writes the chosen year, month and day
     * back into it, so its time of day stays the one from when the activity was created.
     */
    private final Calendar calendar = Calendar.getInstance();
    private OnlineScheduleAdapter scheduleAdapter;
    private LoadingDialog progressDialog;

    /**
     * Set by the date picker so that the next loadWeek also reloads schedules; loadWeek clears it
     * again after doing so.
     */
    private boolean dateChanged;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_schedule;
    }

    /**
     * Builds the seven days of the week that contains date, starting from the locale's first day
     * of week, and shows them in the horizontal strip. For Thursday the 20th in a locale whose
     * week starts on Sunday, the items run from Sunday the 16th to Saturday the 22nd. Every item
     * carries the same currentDate, the two-digit day of date, which is "20" in this example.
     */
    private void loadWeek(final Context context, Date date) {
        final List<DayItem> dayItemList = new ArrayList<>();
        for (int i = 0; i <= 6; i++) {
            // A fresh calendar for each day keeps every item anchored to date. The set call moves
            // to the start of the week, then add moves i days forward.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.add(Calendar.DAY_OF_YEAR, i);
            Date d = calendar.getTime();
            String dayOfTheWeek = (String) DateFormat.format("EEE", d);// Thu
            String day = (String) DateFormat.format("dd", d); // 20
            String currentDate = (String) DateFormat.format("dd", date);
            dayItemList.add(new DayItem(dayOfTheWeek, day, currentDate, calendar.getTimeInMillis()));
        }

        // Requires setupViews to have run first, since scheduleAdapter is created there.
        scheduleAdapter.clear();
        final AdapterHorizontalList classesAdapter = new AdapterHorizontalList(context, mRecyclerViewTime, new AdapterHorizontalList.HorizontalItemListener() {
            @Override
            public void onItemClick(View view, DayItem model, int position) {
                // The date text is updated first because loadSchedules sends that text as ForDate.
                mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", model.timeInMillis));
                TextView txtView = view.findViewById(R.id.txtDate);
                txtView.setTextColor(AppUtils.getColor(context, android.R.color.white));
                txtView.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));

                scheduleAdapter.clear();
                progressDialog.show();
                loadSchedules();
                // Rebuilds the strip around the tapped day. dateChanged is normally false at this
                // point, so this call does not fetch schedules a second time.
                loadWeek(getApplicationContext(), new Date(model.timeInMillis));
            }
        });
        classesAdapter.setItems(dayItemList);
        mRecyclerViewTime.setAdapter(classesAdapter);

        // Only a date picked in the dialog sets the flag. The first call from onCreate skips this
        // block because setupViews has already loaded schedules.
        if (dateChanged) {
            progressDialog.show();
            loadSchedules();
            dateChanged = false;
        }
    }

    /**
     * Replaces the list with the schedules in result, or shows the empty text and hides the list
     * when the array has no elements.
     */
    private void showSchedules(JsonArray result) {
        if (result.size() > 0) {
            scheduleAdapter.clear();
            mRecyclerView.removeAllViews();
            // Each element is parsed into an OnlineSchedule with lenient Gson, and boolean fields
            // are read through BooleanTypeAdapter.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                    .create();
            ArrayList<OnlineSchedule> timetableEntryList = new ArrayList<>();
            if (result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    timetableEntryList.add(gson.fromJson(result.get(i).getAsJsonObject(), OnlineSchedule.class));
                }
                scheduleAdapter.addItems(timetableEntryList);
                scheduleAdapter.notifyDataSetChanged();
                mTxtEmpty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                return;
            }
        }
        mTxtEmpty.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Sends a delete request for the schedule with this Id, together with the session's DbCon, and
     * reports the outcome. After a success the list is reloaded, but only once the snackbar is
     * dismissed. Any other status shows the server's Message, and an HTTP error or a missing body
     * shows the response message.
     */
    private void deleteSchedule(final int Id) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            try {
                JsonObject js = new JsonObject();
                js.addProperty("DbCon", SessionUtils.getDbCon(this));
                js.addProperty("Id", Id);

                Call<JsonObject> call;
                call = ApiClient.getInstance(this).getApiService().deleteOnlineSchedule(AppUtils.getAuthToken(this), js);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                // The Status comparison ignores case, so "SUCCESS" also counts as
                                // success.
                                if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                    Snackbar.make(mRecyclerView, "Schedule deleted successfully.", Snackbar.LENGTH_SHORT).addCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar transientBottomBar, int event) {
                                            super.onDismissed(transientBottomBar, event);
                                            // Because the reload runs from onDismissed, the
                                            // refreshed list appears after the confirmation has
                                            // left the screen.
                                            loadSchedules();
                                        }
                                    }).show();
                                    if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                                } else {
                                    if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                                    Toast.makeText(OnlineScheduleActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                                Toast.makeText(OnlineScheduleActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                            Toast.makeText(OnlineScheduleActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                        Toast.makeText(OnlineScheduleActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        // setHasFixedSize tells RecyclerView that changes to its items do not change the size of
        // the list itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerViewTime.setHasFixedSize(true);

        mRecyclerViewTime.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        TimetableAdapter adapter = new TimetableAdapter(new TimetableAdapter.OnTimetableItemClickListener() {
            @Override
            public void onItemClick(View v, TimetableEntry model, int position) {

            }
        });


        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);

        // Handles taps on a schedule row: btnStartJoin opens the schedule's link, and imgDelete
        // asks for confirmation before deleting.
        scheduleAdapter = new OnlineScheduleAdapter(new OnlineScheduleAdapter.OnlineScheduleItemListener() {

            @Override
            public void onItemClick(View v, final OnlineSchedule model, int position) {
                switch (v.getId()) {
                    case R.id.btnStartJoin:
                        try {
                            // Only links that URLUtil accepts as valid URLs are opened; anything
                            // else shows a toast.
                            if (URLUtil.isValidUrl(model.getLink())) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                                // The surrounding try catches a failure to start the viewer, for
                                // example when no app can handle the link.
                                startActivity(browserIntent);
                            } else {
                                Toast.makeText(OnlineScheduleActivity.this, "Link is not valid.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.imgDelete:
                        new AlertDialog.Builder(OnlineScheduleActivity.this)
                                .setTitle("Confirm")
                                .setMessage("Are you sure you want to delete this " + model.getTitle() + " schedule ?")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The network is checked before the request starts, and
                                // deleteSchedule checks it again itself.
                                if (NetworkUtils.isNetworkAvailable(OnlineScheduleActivity.this)) {
                                    progressDialog.show();
                                    deleteSchedule(model.getId());
                                } else {
                                    Toast.makeText(OnlineScheduleActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).create().show();
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(scheduleAdapter);
        // The first schedule load happens here, for the date that onCreate has already written to
        // mTxtDate.
        loadSchedules();
    }

    /**
     * Fetches the schedules for the date in mTxtDate and sends its "MMM dd, yyyy" text unchanged
     * as ForDate. The list is cleared before the request goes out, so it stays empty unless the
     * response status is Success. Both progressDialog and scheduleAdapter must exist before this
     * is called.
     */
    private void loadSchedules() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            JsonObject js = new JsonObject();
            Call<JsonObject> call;
            // user type 3 loads by user id, everyone else by student id
            if (SessionUtils.getUserType(this) == 3) {
                js.addProperty("DbCon", SessionUtils.getDbCon(this));
                js.addProperty("ForDate", mTxtDate.getText().toString());
                js.addProperty("UserId", SessionUtils.getUserId(this));
                js.addProperty("IsCord", SessionUtils.isCoordinator(this));
                call = ApiClient.getInstance(this).getApiService().getStaffOnlineSchedules(AppUtils.getAuthToken(this), js);
            } else {
                js.addProperty("DbCon", SessionUtils.getDbCon(this));
                js.addProperty("ForDate", mTxtDate.getText().toString());
                js.addProperty("StudentId", SessionUtils.getStudentId(this));
                call = ApiClient.getInstance(this).getApiService().getStudentOnlineSchedules(AppUtils.getAuthToken(this), js);
            }

            scheduleAdapter.clear();
            mRecyclerView.removeAllViews();
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Status is compared without regard to case. "OK" only closes the
                            // dialog and leaves the list cleared, "Success" shows ScheduleDetails,
                            // and any other value shows Message.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                                if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);

                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                                showSchedules(response.body().getAsJsonArray("ScheduleDetails"));
                            } else {
                                if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                                Toast.makeText(OnlineScheduleActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                            Toast.makeText(OnlineScheduleActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                        Toast.makeText(OnlineScheduleActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog != null) progressDialog.dismiss(OnlineScheduleActivity.this);
                    Toast.makeText(OnlineScheduleActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Shows a date picker opened on calendar's date, first removing any picker already shown under
     * the "date_dialog" tag.
     */
    private void showDatePicker() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("date_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack means Back closes the dialog and undoes the
        // transaction.
        ft.addToBackStack(null);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Set before loadWeek runs so that loadWeek fetches schedules for the new date. If
                // the date is outside the session, the flag stays set until the next loadWeek
                // call.
                dateChanged = true;
                Calendar pickedDate = Calendar.getInstance();
                pickedDate.set(Calendar.YEAR, year);
                pickedDate.set(Calendar.MONTH, monthOfYear);
                pickedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored as it arrives;
                // March, for example, arrives as 2.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String selectedDate = DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis());
                mTxtDate.setText(selectedDate);

                // The date is parsed back from the text, so only its day, month and year reach the
                // session check and loadWeek. If the date is outside the session, the text still
                // shows the picked date while the strip and the list keep their old contents.
                if (AppUtils.isDateInSession(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()), OnlineScheduleActivity.this)) {
                    mTxtDate.setText(selectedDate);
                    loadWeek(OnlineScheduleActivity.this, DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));
                } else {
                    Toast.makeText(OnlineScheduleActivity.this, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show(ft, "date_dialog");
        AppUtils.styleDatePicker(this, datePickerDialog);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate, so the layout's views must be in place by that point.
        ButterKnife.bind(this);

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Online Schedule");
        }
        // Created before setupViews because loadSchedules, which setupViews calls, shows this
        // dialog.
        progressDialog = new LoadingDialog(this, "Please wait...");

        mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis()));
        // Parsing the formatted text back drops the time of day, so loadWeek works from the date
        // alone.
        final Date date = DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString());
        // setupViews must come before loadWeek, which clears the scheduleAdapter that setupViews
        // creates.
        setupViews();
        loadWeek(this, date);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only user type 3 gets the add action; its item id 1 is handled in onOptionsItemSelected.
        if (SessionUtils.getUserType(this) == 3) {
            menu.add(Menu.NONE, 1, 1, R.string.app_name).setIcon(R.drawable.ic_add_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog before the activity is destroyed, so the dialog's window does
        // not outlive the activity.
        if (progressDialog != null) progressDialog.dismiss(this);
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Opens the class list and passes "Online Schedule" as extra_activity_from.
                startActivity(new Intent(this, ClassListActivity.class).putExtra("extra_activity_from", "Online Schedule"));
                break;
            case android.R.id.home:
                finish();
                break;

        }
        // The superclass is still called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
