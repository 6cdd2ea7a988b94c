/*
 * Shows one teacher's timetable for the week of a chosen date, and opens per-lesson screens from
 * it. onCreate sets the shown date to today, builds the lesson list adapter and calls
 * loadTimetable once. The response fills timetableItems with every entry; loadWeekDays then builds
 * the seven-day strip and calls filterByDay to show only the lessons for the chosen weekday.
 * Picking a date in the picker or tapping a day in the strip updates mTxtDate and
 * isCurrentOrFuture and calls loadWeekDays again, with no new request. Taps on a lesson row, or on
 * an option in the options dialog, build an Intent whose extras carry the entry's ids, the shown
 * date text and isCurrentOrFuture in varying combinations.
 */
package com.bravibex.ui;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.adapter.AdapterHorizontalList;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.adapter.TimetableAdapter;
import com.bravibex.model.DayItem;
import com.bravibex.model.MenuOption;
import com.bravibex.model.TimetableEntry;
import com.bravibex.dialog.TeacherTimetableDialog;
import com.bravibex.ui.widget.OptionsDialog;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The text of mTxtDate is the selected date that launched screens receive. The selectedDate field
 * keeps the launch date, because the picker and strip callbacks work through locals of the same
 * name.
 */
public class TimeTableActivity extends BaseActivity {

    @BindView(R.id.recyclerViewTime)
    RecyclerView mRecyclerViewTime;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Read from the TEACHER_ID extra in onCreate and stays 0 when there are no extras. It is sent
     * as TeacherId only for user type 1, and it is passed on to the homework, notice and card
     * screens.
     */
    int teacherId ;
    /**
     * Despite the name, after every update it is true when the shown date is today or earlier.
     * Launched screens receive it as the DATE extra.
     */
    boolean isCurrentOrFuture = false;
    @BindView(R.id.txtEmpty)
    TextView mTxtEmpty;
    @BindView(R.id.txtDate)
    TextView mTxtDate;
    /**
     * Today's date as formatted text, set once in onCreate. Every comparison against it is
     * overwritten by the statement right after.
     */
    String todayText;
    private TimetableAdapter timetableAdapter;
    /**
     * Every entry from the last successful response, across all days. It is null until then, and
     * in that state filterByDay only clears the list and shows the empty text.
     */
    private ArrayList<TimetableEntry> timetableItems;
    /**
     * Set once in onCreate from the initial date text and passed to loadWeekDays after the load.
     * Later date changes go through parameters and locals of the same name and leave this field
     * unchanged.
     */
    private Date selectedDate;
    private LoadingDialog loadingDialog;
    /**
     * Remembers the date last picked in the picker, so the next picker opens on it. A date outside
     * the session is still stored here.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Parsed from today's "MMM dd, yyyy" text, so it can be compared with other dates parsed from
     * that same format.
     */
    Date today=null;
    /**
     * Opens the options dialog with this entry's option list. The chosen number picks the screen.
     * mTxtDate and isCurrentOrFuture are read when an option is chosen, not when the dialog opens.
     */
    private  void showTimetableOptions(TimetableEntry timetableEntry){
        FragmentManager fragmentManager = getSupportFragmentManager();
        TeacherTimetableDialog teacherTimetableDialog = new TeacherTimetableDialog(this, timetableEntry.getOptions(), new TeacherTimetableDialog.OnTimetableOptionSelectedListener() {
            @Override
            public void onOptionSelected(int option) {
                // Stays null for an option number outside 1 to 8, so nothing is started.
                Intent intent = null;
                Bundle bundle = new Bundle();
                // 1 attendance, 2 homework, 3 notice, 4 syllabus, 5 diary, 6 warning card, 7 appreciation card, 8 performance
                switch (option){
                    case 1:{
                         intent= new Intent(TimeTableActivity.this,AttendanceActivity.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("BraviBex.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("BraviBex.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        boolean date = isCurrentOrFuture;
                        if (SessionUtils.getUserType(TimeTableActivity.this) == 1) {
                            // Only this launch carries true for user type 1; the field keeps the
                            // shown date's value for later launches.
                            date = true;
                        }
                        bundle.putBoolean("BraviBex.intent.extra.DATE", date);
                        // Here extra_activity_from is a boolean (false for user type 1), while the
                        // notice and performance cases put a string under the same key.
                        if (SessionUtils.getUserType(TimeTableActivity.this) == 1) {
                            bundle.putBoolean("extra_activity_from", false);
                        } else {
                            bundle.putBoolean("extra_activity_from", true);
                        }
                        bundle.putString("BraviBex.intent.extra.CALL_FROM","Dashboard");
                        break;
                    }
                    case 2:{
                         intent= new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        break;
                    }

                    case 3:{
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("BraviBex.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("BraviBex.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        bundle.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("BraviBex.intent.extra.USer_TEACHER_ID", String.valueOf(timetableEntry.getUserTeacherId()));
                        bundle.putBoolean(AppUtils.EXTRA_IS_CLASS_TEACHER, timetableEntry.isClassTeacher());
                        // The second put under the same key replaces the first, so the notice
                        // screen receives AdminTeacherNotice. The repeated DATE put below writes
                        // the same value twice.
                        bundle.putString("extra_activity_from", "AdminTeacher");
                        bundle.putString("extra_activity_from", "AdminTeacherNotice");
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        break;
                    }
                    case 4:{
                         intent= new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putInt("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName() + "-" + timetableEntry.getSubjectName());
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        break;
                    }
                    case 5:{
                         intent= new Intent(TimeTableActivity.this, DiaryActivity.class);
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putInt("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        break;
                    }
                    case 6:{
                         intent= new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        // Options 6 and 7 open the same list screen and differ only in card_type,
                        // W for 6 and A for 7. Their extras go straight onto the Intent and the
                        // bundle stays empty.
                        intent.putExtra("BraviBex.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("BraviBex.intent.extra.SUBID",timetableEntry.getSubjectId() );
                        intent.putExtra("BraviBex.intent.extra.CLASS_ID",timetableEntry.getClassId());
                        intent.putExtra("BraviBex.intent.extra.card_type","W");
                        if (SessionUtils.getUserType(TimeTableActivity.this) == 1) {
                            intent.putExtra("BraviBex.intent.extra.is_admin",true);
                        } else {
                            intent.putExtra("BraviBex.intent.extra.is_admin",false);

                        }
                        break;
                    }
                    case 7:{
                        intent= new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                        intent.putExtra("BraviBex.intent.extra.TEACHER_ID", teacherId);
                        intent.putExtra("BraviBex.intent.extra.SUBID",timetableEntry.getSubjectId() );
                        intent.putExtra("BraviBex.intent.extra.CLASS_ID",timetableEntry.getClassId());
                        intent.putExtra("BraviBex.intent.extra.card_type","A");
                        if (SessionUtils.getUserType(TimeTableActivity.this) == 1) {
                            intent.putExtra("BraviBex.intent.extra.is_admin",true);
                        } else {
                            intent.putExtra("BraviBex.intent.extra.is_admin",false);

                        }                        break;
                    }
                    case 8:{
                         intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                        bundle.putString("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectName());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("BraviBex.intent.extra.CLASS_ID", String.valueOf(timetableEntry.getClassId()));
                        bundle.putString("BraviBex.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        bundle.putString("extra_activity_from", "teacherPerformance");
                        break;
                    }
                }
                // putExtras merges the bundle into the Intent, so extras already put on the Intent
                // in the card cases are kept.
                if (intent!=null) {
                    startActivity(intent.putExtras(bundle));
                }
            }
        });

        // The dialog is shown with an empty tag, so nothing here looks it up or removes it later.
        teacherTimetableDialog.show(fragmentManager,"");
    }
    /**
     * Replaces the lesson list with the entries for one weekday. Each entry's day is cut to at
     * most its first three characters and compared with day ignoring case. For example, an entry
     * day of "Monday" becomes "Mon" and matches "mon" or "Mon".
     */
    private void filterByDay(String day) {
        ArrayList<TimetableEntry> filteredTimetable = new ArrayList<>();
        if (timetableAdapter != null) {
            // The list is cleared first, so when no data has loaded the previous day's lessons do
            // not stay visible.
            timetableAdapter.clearItems();
            timetableAdapter.refresh();
        }
        // A null or empty timetableItems skips filtering and falls through to the empty-text check
        // below.
        if (timetableItems != null && timetableItems.size() > 0) {
            for (int i = 0; i < timetableItems.size(); i++) {
                String dayItem = timetableItems.get(i).getDay();
                // Logs each compared abbreviation. It has no effect on the filtering.
                Log.e("TimetableActivity", dayItem.substring(0, Math.min(dayItem.length(), 3)) + "");
                if (dayItem.substring(0, Math.min(dayItem.length(), 3)).equalsIgnoreCase(day)) {
                    filteredTimetable.add(timetableItems.get(i));
                }
            }
            // Orders the day's lessons by sort key. When either entry has no period, the pair
            // counts as equal and the sort key is not consulted.
            Collections.sort(filteredTimetable, new Comparator<TimetableEntry>() {
                public int compare(TimetableEntry lhs, TimetableEntry rhs) {
                    if (lhs.getPeriod() == null || rhs.getPeriod() == null)
                        return 0;
                    return lhs.getSortKey().compareTo(rhs.getSortKey());
                }
            });
            // Reached only when timetableItems has entries. Data arrives only after onCreate has
            // created the adapter, so timetableAdapter is set here.
            timetableAdapter.setItems(filteredTimetable);
            timetableAdapter.refresh();
            mTxtEmpty.setVisibility(View.GONE);
        }
        // Covers both a weekday with no lessons and no data at all. In both cases the list was
        // already cleared above.
        if (filteredTimetable.size() == 0)
            mTxtEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the whole timetable for one teacher in a single request and stores it, then passes
     * the launch date to loadWeekDays. User type 1 sends the teacherId extra; any other type sends
     * the teacher id held in the session. Success, error status, HTTP error and failure all
     * dismiss the loading dialog shown in onCreate.
     */
    private void loadTimetable() {
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        if (SessionUtils.getUserType(this) ==1) {
            params.addProperty("TeacherId", teacherId);
        } else {
            params.addProperty("TeacherId", SessionUtils.getTeacherId(this));

        }
        ApiClient.getInstance(this).getApiService().getTeacherTimeTable(AppUtils.getAuthToken(this), params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        // A JSON null TimeTableData leaves the list and the empty text as they
                        // are, but the dialog is still dismissed below.
                        if (!response.body().get("TimeTableData").isJsonNull()) {
                            assert response.body() != null;
                            JsonArray timetableData = response.body().getAsJsonArray("TimeTableData");
                            // The adapter is registered for primitive boolean only. Boolean fields
                            // of TimetableEntry go through BooleanTypeAdapter, while boxed Boolean
                            // fields would use Gson's default handling.
                            Gson gson = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
                            // A fresh list replaces any earlier one, so entries from a previous
                            // load are never mixed in.
                            timetableItems = new ArrayList<>();
                            if (timetableData.size() > 0) {
                                for (int i = 0; i < timetableData.size(); i++) {
                                    TimetableEntry entry = gson.fromJson(timetableData.get(i).getAsJsonObject(), TimetableEntry.class);
                                    timetableItems.add(entry);
                                }
                                // Uses the selectedDate field, which still holds the launch date,
                                // so the first view is today's week and weekday.
                                loadWeekDays(TimeTableActivity.this,selectedDate);
                            } else
                                mTxtEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A status other than Success shows the server's Message text and leaves
                        // earlier data untouched.
                        Toast.makeText(TimeTableActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error or an empty body shows the response's status message instead.
                    Toast.makeText(TimeTableActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                if (loadingDialog != null)
                    loadingDialog.dismiss(TimeTableActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                Toast.makeText(TimeTableActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                if (loadingDialog != null)
                    loadingDialog.dismiss(TimeTableActivity.this);
            }
        });
    }

    /**
     * Shows the date picker on the calendar field's date. Any picker still registered under the
     * date_dialog tag is removed in the same transaction, so only one is attached. Because the
     * transaction is added to the back stack, Back reverses it.
     */
    private void showDatePicker() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("date_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Only the date fields of the calendar field change; its time of day stays. The
                // change is kept even when the date later proves to be outside the session.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Formatting and parsing back gives the picked day in the same form as today, so
                // the equals and after checks compare days the same way they do for today.
                String strDay = DateUtils.formatDate("MMM dd, yyyy", calendar.getTimeInMillis());

                Date selectedDate = DateUtils.parseDate("MMM dd, yyyy", strDay);
                // A date outside the session leaves the shown date, the flag and the list
                // unchanged, and only shows a message.
                boolean isAvailable = AppUtils.isDateInSession(selectedDate, TimeTableActivity.this);

                if (isAvailable) {
                    mTxtDate.setText(strDay);
                    // This text check is overwritten by the next line. The flag ends true for
                    // today or any earlier day: picking yesterday gives true, picking tomorrow
                    // gives false.
                    isCurrentOrFuture = todayText.equalsIgnoreCase(mTxtDate.getText().toString());
                    isCurrentOrFuture = today.equals(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString())) || today.after(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));
                    // Passes the picked date, not the field, so the strip and list move to its
                    // week and weekday without a new request.
                    loadWeekDays(TimeTableActivity.this,selectedDate);
                } else
                    Toast.makeText(TimeTableActivity.this, "Time table is not available for this session.", Toast.LENGTH_SHORT).show();


            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show(transaction, "date_dialog");
        AppUtils.styleDatePicker(TimeTableActivity.this, dialog);


    }
    /**
     * Builds the seven-day strip for the week containing selectedDate, then shows that weekday's
     * lessons. Each pass moves a fresh Calendar to the locale's first day of the week and adds i
     * days. With Sunday first and selectedDate a Wednesday, i = 0 to 6 gives Sunday through
     * Saturday of that week. A new strip adapter replaces the previous one on every call.
     */
    public void loadWeekDays(Context context,Date selectedDate){
        List<DayItem> dayItems = new ArrayList<>();
        for (int i = 0; i <= 6; i++) {

            Calendar c = Calendar.getInstance();
            c.setTime(selectedDate);

            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            c.add(Calendar.DAY_OF_YEAR, i);

            Date date = c.getTime();
            // "EEE" gives the device locale's short day name. filterByDay compares it with the
            // first three letters of each entry's day, so the two must use the same language.
            String day = (String) DateFormat.format("EEE", date);
            String dateValue = (String) DateFormat.format("dd", date);
            // The same for every item: the selected date's day of month, stored in each DayItem
            // beside that item's own day of month.
            String currentDate = (String) DateFormat.format("dd", selectedDate);


            // The millis value keeps selectedDate's time of day on that weekday. A tap later turns
            // it back into a date.
            DayItem dayItem = new DayItem(day, dateValue, currentDate, c.getTimeInMillis());
            dayItems.add(dayItem);
        }
        // Filters by the weekday of selectedDate itself, so the list always matches the date the
        // strip is built around.
        filterByDay( (String) DateFormat.format("EEE", selectedDate));
        AdapterHorizontalList adapterList = new AdapterHorizontalList(context, mRecyclerViewTime, new AdapterHorizontalList.HorizontalItemListener() {
            @Override
            public void onItemClick(View view, DayItem dayItem, int position) {
                mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", dayItem.timeInMillis));
                // Same rule as in the date picker: only the following assignment counts, giving
                // true for today or an earlier day.
                isCurrentOrFuture = todayText.equalsIgnoreCase(mTxtDate.getText().toString());
                isCurrentOrFuture = today.equals(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString())) || today.after(DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString()));

                // Colors the tapped cell right away. The loadWeekDays call below then replaces the
                // strip adapter, which binds the cells again.
                TextView txtDate = view.findViewById(R.id.txtDate);
                txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
                txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
                // loadWeekDays below filters again by the same weekday, because dayItem.day was
                // formatted from the same millis value. Both calls produce the same list.
                filterByDay(dayItem.day);
                // Rebuilds the strip around the tapped date, using the application context for the
                // new adapter.
                loadWeekDays(getApplicationContext(),new Date(dayItem.timeInMillis));
            }
        });
        adapterList.setItems(dayItems);
        mRecyclerViewTime.setAdapter(adapterList);

    }

    /**
     * Order matters. The lesson adapter must exist before loadTimetable, because the response path
     * fills it through filterByDay. teacherId must be read before the request is built. today and
     * todayText must be set before any date callback dereferences them.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(TimeTableActivity.this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerViewTime.setHasFixedSize(true);
        mRecyclerViewTime.setLayoutManager(new LinearLayoutManager(TimeTableActivity.this,LinearLayoutManager.HORIZONTAL,false));

        mTxtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // One listener serves every tappable view in a row. view.getId() picks the screen, and
        // position is whatever value the adapter reports for the row.
        timetableAdapter = new TimetableAdapter(new TimetableAdapter.OnTimetableItemClickListener() {
            @Override
            public void onItemClick(View view, TimetableEntry timetableEntry, int position) {
                // Each button opens its screen; the menu button opens the options dialog.
                Intent intent = null;
                Bundle bundle = new Bundle();
                switch (view.getId()) {
                    // Sends the same extras as option 1 of the options dialog, including forcing
                    // DATE to true for user type 1.
                    case R.id.btn_attendance: {
                        intent = new Intent(TimeTableActivity.this, AttendanceActivity.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("BraviBex.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("BraviBex.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                        boolean date = isCurrentOrFuture;
                        if (SessionUtils.getUserType(TimeTableActivity.this) == 1) {
                            date = true;
                        }
                        bundle.putBoolean("BraviBex.intent.extra.DATE", date);
                        if (SessionUtils.getUserType(TimeTableActivity.this) == 1) {
                            bundle.putBoolean("extra_activity_from", false);
                        } else {
                            bundle.putBoolean("extra_activity_from", true);
                        }
                        bundle.putString("BraviBex.intent.extra.CALL_FROM","Dashboard");
                        break;
                    }
                    case R.id.btn_homework: {
                        intent = new Intent(TimeTableActivity.this, HomeworkTabActivity.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        break;
                    }

                    // Unlike option 3 of the dialog, this launch sends no SUBID, no class-teacher
                    // flag and no extra_activity_from.
                    case R.id.btn_notice: {
                        intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putString("BraviBex.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                        bundle.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                        bundle.putString("BraviBex.intent.extra.USer_TEACHER_ID", String.valueOf(timetableEntry.getUserTeacherId()));
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        break;
                    }
                    case R.id.btn_syllabus: {
                        intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                        bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                        bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                        bundle.putInt("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                        bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName() + "-" + timetableEntry.getSubjectName());
                        bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                        break;
                    }

                    // The menu icon starts nothing itself. It leaves intent null and opens the
                    // options dialog instead.
                    case R.id.img_menu:{
                        showTimetableOptions(timetableEntry);
                        break;
                    }
                    // Here the position value picks the screen: 1 syllabus, 2 notice, 3 diary, 5
                    // warning cards, 6 performance, 7 appreciation cards. Any other value starts
                    // nothing.
                    case R.id.img_dot: {
                        switch (position) {
                            case 1:
                                intent = new Intent(TimeTableActivity.this, SyllabusCoveredNextScreen.class);
                                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                                bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                                bundle.putInt("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                                bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName() + "-" + timetableEntry.getSubjectName());
                                bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                                break;
                            case 2:
                                intent = new Intent(TimeTableActivity.this, NoticeTabActivity.class);
                                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                                bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                                bundle.putString("BraviBex.intent.extra.SELECTED_DATE", mTxtDate.getText().toString());
                                bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                                bundle.putString("BraviBex.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                                bundle.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(teacherId));
                                bundle.putString("BraviBex.intent.extra.USer_TEACHER_ID", String.valueOf(timetableEntry.getUserTeacherId()));
                                bundle.putBoolean(AppUtils.EXTRA_IS_CLASS_TEACHER, timetableEntry.isClassTeacher());
                                bundle.putString("extra_activity_from", "AdminTeacher");
                                bundle.putString("extra_activity_from", "AdminTeacherNotice");
                                bundle.putBoolean("BraviBex.intent.extra.DATE", isCurrentOrFuture);
                                break;
                            case 3:
                                intent = new Intent(TimeTableActivity.this, DiaryActivity.class);
                                bundle.putInt("BraviBex.intent.extra.CLASS_ID", timetableEntry.getClassId());
                                bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                                bundle.putInt("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectId());
                                bundle.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timetableEntry.getTeacherClassId());
                                break;
                            // Unlike the dialog's card options, these launches send only card_type
                            // and TEACHER_ID, with no class, subject or is_admin extras.
                            case 5:
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("BraviBex.intent.extra.card_type","W");
                                intent.putExtra("BraviBex.intent.extra.TEACHER_ID", teacherId);

                                break;

                            case 7:
                                intent = new Intent(TimeTableActivity.this, StudentWarningCardListActivity.class);
                                intent.putExtra("BraviBex.intent.extra.TEACHER_ID", teacherId);
                                intent.putExtra("BraviBex.intent.extra.card_type","A");
                                break;
                            case 6:
                                bundle = new Bundle();
                                intent = new Intent(TimeTableActivity.this, PerformanceTabActivity.class);
                                bundle.putString("BraviBex.intent.extra.SUBJECT", timetableEntry.getSubjectName());
                                bundle.putString("BraviBex.intent.extra.CLASS_NAME", timetableEntry.getClassName());
                                bundle.putString("BraviBex.intent.extra.CLASS_ID", String.valueOf(timetableEntry.getClassId()));
                                bundle.putString("BraviBex.intent.extra.SUBID", String.valueOf(timetableEntry.getSubjectId()));
                                bundle.putString("extra_activity_from", "teacherPerformance");
                                break;
                        }
                        break;
                    }
                }
                if (intent != null) {
                    startActivity(intent.putExtras(bundle));
                }
            }
        });

        // With no extras, teacherId stays 0 and no title is set here.
        if (getIntent().getExtras() != null) {
            teacherId = getIntent().getExtras().getInt("BraviBex.intent.extra.TEACHER_ID");
            if (getIntent().getExtras().containsKey("BraviBex.intent.extra.name"))
                getSupportActionBar().setTitle("Time Table - " + getIntent().getExtras().getString("BraviBex.intent.extra.name"));
            else
                getSupportActionBar().setTitle("Time Table");
        }

        LinearLayoutManager llManager = new LinearLayoutManager(TimeTableActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llManager);
        mRecyclerView.setAdapter(timetableAdapter);

        mTxtDate.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));
        todayText = DateUtils.getCurrentDate("MMM dd, yyyy");

        // Built from the same format as mTxtDate, so dates parsed later from mTxtDate compare with
        // it day by day.
        today = DateUtils.parseDate("MMM dd, yyyy", DateUtils.getCurrentDate("MMM dd, yyyy"));
        isCurrentOrFuture = todayText.equalsIgnoreCase(mTxtDate.getText().toString());
        // Overwrites the text check above. Today's text parsed again equals today, so the flag
        // starts true.
        isCurrentOrFuture = today.equals(DateUtils.parseDate("MMM dd, yyyy", DateUtils.getCurrentDate("MMM dd, yyyy")));

        // The launch date as a Date. loadTimetable's response passes it to loadWeekDays to build
        // the first strip.
        selectedDate = DateUtils.parseDate("MMM dd, yyyy", mTxtDate.getText().toString());

        loadingDialog = new LoadingDialog(this, "Please wait...");

        // Without a network nothing is loaded, and nothing in this activity retries the request
        // later.
        if (NetworkUtils.isNetworkAvailable(TimeTableActivity.this)) {
            loadingDialog.show();
            loadTimetable();
        } else
            Toast.makeText(TimeTableActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();

    }

    /**
     * Adds no items of its own. Returning true keeps whatever the base class put in the menu
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the activity closing before loadTimetable's callback has dismissed the dialog.
        if (loadingDialog != null)
            loadingDialog.dismiss(TimeTableActivity.this);
    }

    /**
     * Item id 1 opens an options dialog listing Attendance and Work, each with an icon and a
     * color. Home finishes the activity. Every branch also passes the item to the superclass and
     * returns that result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                FragmentManager fragmentManager = getSupportFragmentManager();
                ArrayList<MenuOption> menuOptionList = new ArrayList<>();
                menuOptionList.add(new MenuOption(R.drawable.attendance,
                        "Attendance","#FA8072"));
                menuOptionList.add(new MenuOption(R.drawable.homework,
                        "Work","#aa6eab"));
                OptionsDialog optionsDialog = new OptionsDialog(this, menuOptionList);
                optionsDialog.show(fragmentManager, "");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_timetable;
    }
}
