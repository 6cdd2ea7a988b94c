/*
 * Shows one class's weekly timetable: it fetches all of the class's entries once, then lists only
 * the entries for the day picked on a seven-day strip, sorted by start time, and opens other
 * screens from each entry. onCreateView reads the class id and mode from the arguments, sets today
 * as the shown date and calls setupRecyclerViews, which wires the list adapter and starts
 * loadTimeTable and loadClasses together. A timetable load with entries calls showWeekStrip around
 * selectedDate, which builds the strip and calls filterByDay. Tapping a strip day, picking a date
 * in onDateSet or choosing another class through the floating button's filter dialog all go back
 * through these same methods. The fields timeTableEntries, selectedDate, dateText and
 * chaindateselected carry state between them, and the network callbacks return early once onDetach
 * has cleared context.
 */
package com.bravibex.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import butterknife.OnClick;

import com.bravibex.R;
import com.bravibex.adapter.AdapterHorizontalList;
import com.bravibex.adapter.AdminTecherTimeTableAdapter;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.dialog.ClassTimetableDialog;
import com.bravibex.dialog.FilterDialog;
import com.bravibex.model.ClassItem;
import com.bravibex.model.DayItem;
import com.bravibex.model.MenuOption;
import com.bravibex.model.TimetableEntry;
import com.bravibex.ui.AllTeacherTimeTableActivity;
import com.bravibex.ui.AttendanceActivity;
import com.bravibex.ui.DiaryActivity;
import com.bravibex.ui.GalleryActivity;
import com.bravibex.ui.HomeworkTabActivity;
import com.bravibex.ui.LeaveApplicationsActivity;
import com.bravibex.ui.NoticeTabActivity;
import com.bravibex.ui.PerformanceTabActivity;
import com.bravibex.ui.StudentWarningCardListActivity;
import com.bravibex.ui.SyllabusCoveredNextScreen;
import com.bravibex.ui.TeacherProfileActivity;
import com.bravibex.ui.widget.OptionsDialog;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Besides showing the timetable, the fragment is the date picker's listener, so a date chosen in
 * the dialog opened by showDatePicker arrives in onDateSet below.
 */
public class AllTeacherTimeTableFragment extends BackPressListener implements DatePickerDialog.OnDateSetListener {
    public static String TAG = "AllTeacherTimeTableFragment";

    /**
     * Set in onAttach and set back to null in onDetach; the network callbacks test it for null so
     * that a response arriving after the fragment is detached touches no views.
     */
    private Context context;
    /**
     * One dialog shared by loadTimeTable and loadClasses, which start together from
     * setupRecyclerViews; each request dismisses it when it ends, and showWeekStrip dismisses it
     * after a timetable load with entries. It is created in onCreateView before
     * setupRecyclerViews, which both loaders need because they call show() without a null check.
     */
    private LoadingDialog loadingDialog;

    /**
     * Its text is compared with todayText to decide whether today is selected, and it is passed as
     * SELECTED_DATE to the notice and attendance screens.
     */
    TextView dateText;
    /**
     * Shown when the chosen day has no entries or the class has none at all.
     */
    TextView emptyView;
    /**
     * Horizontal strip of the seven days of the selected week; every showWeekStrip call gives it a
     * new adapter.
     */
    RecyclerView dayStripRecycler;
    /**
     * Classes from loadClasses, replaced on each successful response even by an empty list; the
     * floating button opens the class filter only when this is non-empty.
     */
    private ArrayList<ClassItem> classList;
    /**
     * Class whose timetable is requested; read from the arguments in onCreateView and changed when
     * a class is picked in the filter dialog.
     */
    private int classId;
    /**
     * Created in setupRecyclerViews before either request starts, so filterByDay, which runs from
     * showWeekStrip, finds it set when there are entries to show.
     */
    private AdminTecherTimeTableAdapter timeTableAdapter;

    /**
     * Hidden for user type 2 in onCreateView; its tap opens the class filter.
     */
    FloatingActionButton fab;

    /**
     * Entries for all days of the week; filterByDay copies one day's subset into the adapter, so
     * this full list stays intact across day changes. It becomes null when the server sends
     * TimeTableData as JSON null and an empty list when it sends an empty array.
     */
    private ArrayList<TimetableEntry> timeTableEntries;
    /**
     * Vertical list of the selected day's entries, backed by timeTableAdapter. It is hidden when a
     * load returns no entries, and only a later load with entries makes it visible again.
     */
    RecyclerView previousWorkRecycler;
    /**
     * Starts at creation time and changes only in onDateSet, which alone reads it.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * True while dateText shows the same text as todayText; passed as the DATE extra to the
     * homework and notice screens. It is set in onCreateView, on a strip tap and when a date
     * inside the session is picked.
     */
    boolean chaindateselected = false;
    /**
     * Chooses the endpoint in loadTimeTable; it becomes false when the arguments contain a
     * USER_TYPE key, whatever its value, and the request then also carries the session's student
     * id.
     */
    private boolean isTeacherMode = true;
    /**
     * Rebuilds the strip for the week holding myDate, filters the list to myDate's weekday and
     * dismisses the loading dialog. Exceptions are printed and swallowed, so a failure before the
     * new adapter is set leaves the old strip in place.
     */
    private void showWeekStrip(final Context context, Date myDate) {
        try {
            // A reload, such as one after a class change, keeps this date.
            selectedDate = myDate;
            // one entry for each day of the week that contains myDate
            List<DayItem> listItem = new ArrayList<>();
            // Each pass starts again from myDate, moves to the first day of its week for the
            // default locale and adds i days. With Sunday as the first day and myDate a Wednesday,
            // i from 0 to 6 gives Sunday through Saturday of that week; with Monday first, Monday
            // through Sunday.
            for (int i = 0; i <= 6; i++) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(myDate);
                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
                cal.add(Calendar.DAY_OF_YEAR, i);
                Date day = cal.getTime();
                // strDay is the locale's short weekday name and StrDate the two-digit day of
                // month; currentDate is myDate's day of month and is the same in all seven items.
                String strDay = (String) DateFormat.format("EEE", day);
                String StrDate = (String) DateFormat.format("dd", day);
                String currentDate = (String) DateFormat.format("dd", myDate);
                // The stored millis keep myDate's time of day, and a tap turns them back into a
                // Date to rebuild the strip.
                listItem.add(new DayItem(strDay, StrDate, currentDate, cal.getTimeInMillis()));
            }
            // The list then shows the entries whose day name starts with myDate's short weekday,
            // such as "Wed" for a Wednesday.
            String due_day = (String) DateFormat.format("EEE", myDate);
            filterByDay(due_day);
            // A tap shows the tapped date, recomputes chaindateselected, colours the tapped cell,
            // filters to its weekday and then rebuilds the whole strip around that day, which also
            // stores it in selectedDate and runs the filter a second time.
            AdapterHorizontalList adapterHorizontalList = new AdapterHorizontalList(context, dayStripRecycler, new AdapterHorizontalList.HorizontalItemListener() {
                @Override
                public void onItemClick(View view, DayItem item, int position) {

                    dateText.setText(DateUtils.formatDate("MMM dd, yyyy", item.timeInMillis));
                    // todayText was fixed in onCreateView, so this compares against the day the
                    // view was created.
                    chaindateselected = todayText.equalsIgnoreCase(dateText.getText().toString());
                    TextView txtDate = view.findViewById(R.id.txtDate);
                    txtDate.setTextColor(AppUtils.getColor(context, android.R.color.white));
                    txtDate.setBackgroundColor(AppUtils.getColor(context, R.color.theme_primary));
                    filterByDay(item.day);
                    Date myDate = new Date(item.timeInMillis);
                    // The new adapter receives the tapped day's number as currentDate in each of
                    // its items.
                    showWeekStrip(context, myDate);
                }
            });
            adapterHorizontalList.setItems(listItem);
            dayStripRecycler.setAdapter(adapterHorizontalList);

            // This runs on every call, including taps and picked dates, not only after a load.
            if (loadingDialog != null) {
                loadingDialog.dismiss(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the class options dialog for one entry and opens the screen for the chosen option
     * number. Options 7 and 8 start their activity inside their case; the others fill intent and
     * args, which are started together after the switch, and an id without a case starts nothing.
     * The dialog is told whether the entry's teacher is its class teacher.
     */
    private void showClassMenu(final TimetableEntry classItem) {
        // getActivity() is used without a check, so the fragment must be attached when an entry is
        // tapped.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        new ClassTimetableDialog(getActivity(), classItem.isClassTeacher(), new ClassTimetableDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int id) {
                Intent intent = null;
                Bundle args = null;
                switch (id) {
                    // Syllabus: the class name extra joins class and subject with a dash, and DATE
                    // is always false here.
                    case 1: {
                        args = new Bundle();

                        intent = new Intent(context, SyllabusCoveredNextScreen.class);

                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", classItem.getTeacherClassId());
                        args.putInt("BraviBex.intent.extra.CLASS_ID", classItem.getClassId());
                        args.putInt("BraviBex.intent.extra.SUBJECT", classItem.getSubjectId());
                        args.putString("BraviBex.intent.extra.CLASS_NAME", String.valueOf(classItem.getClassName() + "-" + classItem.getSubjectName()));
                        args.putBoolean("BraviBex.intent.extra.DATE", false);
                    }
                    break;
                    // Homework: DATE is chaindateselected, and the teacher id goes as a String.
                    case 2: {
                        args = new Bundle();

                        intent = new Intent(context, HomeworkTabActivity.class);

                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", classItem.getTeacherClassId());
                        args.putString("BraviBex.intent.extra.CLASS_NAME", classItem.getClassName());
                        args.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(classItem.getTeacherId()));
                        args.putBoolean("BraviBex.intent.extra.DATE", chaindateselected);
                    }
                    break;
                    // Notice: sends the shown date text, both teacher ids as Strings and marks the
                    // caller with extra_activity_from set to "AdminTeacherNotice".
                    case 3: {
                        args = new Bundle();

                        intent = new Intent(context, NoticeTabActivity.class);

                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", classItem.getTeacherClassId());
                        args.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(classItem.getTeacherId()));
                        args.putString("BraviBex.intent.extra.USer_TEACHER_ID", String.valueOf(classItem.getUserTeacherId()));
                        args.putInt("BraviBex.intent.extra.CLASS_ID", classItem.getClassId());
                        args.putString("BraviBex.intent.extra.SELECTED_DATE",dateText.getText().toString());
                        args.putString("BraviBex.intent.extra.CLASS_NAME", classItem.getClassName());
                        args.putString("extra_activity_from", "AdminTeacherNotice");
                        args.putBoolean("BraviBex.intent.extra.DATE", chaindateselected);
                    }
                    break;
                    // Gallery: keyed by the entry's teacher id as an int, with the entity type
                    // "Teacher" and the teacher's name.
                    case 4: {
                        args = new Bundle();

                        intent = new Intent(context, GalleryActivity.class);

                        args.putString("extra_activity_from", "GalleryAdmin");
                        args.putInt("BraviBex.intent.extra.ID", classItem.getTeacherId());
                        args.putString("extra_entity_for", "Teacher");
                        args.putString("BraviBex.intent.extra.name", classItem.getTeacherName());
                    }
                    break;
                    // Diary: class, teacher-class and subject ids as ints plus the class name.
                    case 5:
                        args = new Bundle();

                        intent = new Intent(context, DiaryActivity.class);
                        args.putInt("BraviBex.intent.extra.CLASS_ID", classItem.getClassId());
                        args.putString("BraviBex.intent.extra.CLASS_NAME", classItem.getClassName());
                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", classItem.getTeacherClassId());
                        args.putInt("BraviBex.intent.extra.SUBJECT", classItem.getSubjectId());
                        break;
                    // Attendance: extra_activity_from here is a boolean, true when the entry's
                    // teacher is the class teacher, while other screens get a String under that
                    // key; CALL_FROM is added only for a coordinator session.
                    case 6:
                        args = new Bundle();

                        intent = new Intent(context, AttendanceActivity.class);
                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID",classItem.getTeacherClassId());
                        args.putString("BraviBex.intent.extra.SELECTED_DATE",dateText.getText().toString());
                        args.putString("BraviBex.intent.extra.CLASS_NAME",classItem.getClassName());
                        args.putString("BraviBex.intent.extra.SUBID",String.valueOf(classItem.getSubjectId()));
                        // This flag is true only when dateText shows today, as for the other screens.
                        String currentdate = DateUtils.formatDate("MMM dd, yyyy",System.currentTimeMillis());
                        // The current date is taken at the tap rather than from todayText, so if
                        // the app stays open past midnight this flag can differ from
                        // chaindateselected.
                        args.putBoolean("BraviBex.intent.extra.DATE",currentdate.equalsIgnoreCase(dateText.getText().toString()));

                        if (classItem.isClassTeacher()){
                            args.putBoolean("extra_activity_from", true);
                        }else {
                            args.putBoolean("extra_activity_from", false);
                        }

                        if (SessionUtils.isCoordinator(context)){
                            args.putString("BraviBex.intent.extra.CALL_FROM","coordinateClass");
                        }

                        break;
                    // Warning cards of type "W" for the entry's teacher, subject and class;
                    // is_admin is true only for user type 1. The activity is started here, so
                    // intent stays null and nothing more is started after the switch.
                    case 7: {

                        Intent cardIntent = new Intent(context, StudentWarningCardListActivity.class).
                                putExtra("BraviBex.intent.extra.TEACHER_ID", classItem.getTeacherId())
                                .putExtra("BraviBex.intent.extra.SUBID",classItem.getSubjectId())
                                .putExtra("BraviBex.intent.extra.CLASS_ID",classItem.getClassId())
                                .putExtra("BraviBex.intent.extra.card_type","W");
                        if (SessionUtils.getUserType(getActivity()) == 1) {
                            startActivity(cardIntent.putExtra("BraviBex.intent.extra.is_admin",true));
                        } else {
                            startActivity(cardIntent.putExtra("BraviBex.intent.extra.is_admin",false));
                        }
                    }
                    break;
                    // Same as option 7 but with card type "A".
                    case 8: {

                        Intent cardIntent = new Intent(context, StudentWarningCardListActivity.class).
                                putExtra("BraviBex.intent.extra.TEACHER_ID", classItem.getTeacherId())
                                .putExtra("BraviBex.intent.extra.SUBID",classItem.getSubjectId())
                                .putExtra("BraviBex.intent.extra.CLASS_ID",classItem.getClassId())
                                .putExtra("BraviBex.intent.extra.card_type","A");
                        if (SessionUtils.getUserType(getActivity()) == 1) {
                            startActivity(cardIntent.putExtra("BraviBex.intent.extra.is_admin",true));
                        } else {
                            startActivity(cardIntent.putExtra("BraviBex.intent.extra.is_admin",false));
                        }
                    }
                    break;

                    // Leave applications open only when the session has the leave feature on;
                    // otherwise a toast appears and intent stays null.
                    case 9: {

                        if (SessionUtils.isLeaveFeatureEnabled(getActivity())) {
                            args = new Bundle();
                            intent = new Intent(context, LeaveApplicationsActivity.class);
                            args.putInt("BraviBex.intent.extra.TEACHER_ID", classItem.getTeacherId());

                        } else {
                            Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // Performance: SUBJECT carries the subject name, and the class and subject ids
                    // go as Strings, unlike the int CLASS_ID other screens get.
                    case 10:{

                        args = new Bundle();
                        intent = new Intent(context, PerformanceTabActivity.class);
                        args.putString("BraviBex.intent.extra.SUBJECT",classItem.getSubjectName());
                        args.putString("BraviBex.intent.extra.CLASS_NAME",classItem.getClassName());
                        args.putString("BraviBex.intent.extra.CLASS_ID",String.valueOf(classItem.getClassId()));
                        args.putString("BraviBex.intent.extra.SUBID",String.valueOf(classItem.getSubjectId()));
                        args.putString("extra_activity_from","teacherPerformance");


                    }
                }
                // Each case that sets intent also sets args, so putExtras always gets the Bundle
                // built for the same option.
                if (intent != null) {
                    startActivity(intent.putExtras(args));
                }
            }
        }).show(fm, "");
    }

    /**
     * Fetches the classes that the floating button's filter dialog offers. A user of type 3 who is
     * also a coordinator sends their own user id; any other user sends -1. Without network it
     * shows a toast and returns before the loading dialog is shown.
     */
    private void loadClasses() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show();

        try {
            JsonObject json = new JsonObject();
            json.addProperty("DbCon", SessionUtils.getDbCon(getActivity()));
            if (SessionUtils.getUserType(getActivity()) == 3 && SessionUtils.isCoordinator(getActivity())) {
                json.addProperty("Id", SessionUtils.getUserId(getActivity()));
            } else {
                json.addProperty("Id", -1);
            }
            ApiClient.getInstance(getActivity())
                    .getApiService()
                    .getClasses(AppUtils.getAuthToken(getActivity()), json)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // The loaded list changes nothing on screen; it is read only when the
                            // floating button is tapped.
                            if (context == null) return;
                            if (null != response.body()) {
                                if (response.isSuccessful()) {
                                    // Status is compared ignoring case; any other value is treated
                                    // as a failure and the server's Message is shown.
                                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                        JsonArray classes = response.body().getAsJsonArray("Classes");
                                        classList = new ArrayList<>();
                                        // Lenient parsing, with BooleanTypeAdapter registered for
                                        // boolean fields so they are read through that adapter
                                        // instead of Gson's default.
                                        Gson gson = new GsonBuilder().setLenient()
                                                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                .create();

                                        if (classes.size() > 0) {
                                            ClassItem classItem = new ClassItem();
                                            // Each element becomes one ClassItem, kept in server
                                            // order.
                                            for (int i = 0; i < classes.size(); i++) {
                                                classItem = gson.fromJson(classes.get(i).getAsJsonObject(), ClassItem.class);
                                                classList.add(classItem);
                                            }
                                        }
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss(getActivity());
                                        }
                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss(getActivity());
                                        }
                                        Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss(getActivity());
                                    }
                                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss(getActivity());
                                }
                                Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (context == null) return;
                            if (loadingDialog != null) {
                                loadingDialog.dismiss(getActivity());
                            }
                            Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the adapter's items with one weekday's entries sorted by start time and toggles
     * emptyView. strDay is compared ignoring case with the first three letters of each entry's
     * day, so "Wed" matches "Wednesday" or "WED"; a match needs the device locale's short weekday
     * to equal those letters.
     */
    private void filterByDay(String strDay) {

        try {
            ArrayList<TimetableEntry> timeTableTarget = new ArrayList<>();
            // Clearing first means the list is empty rather than stale when there are no entries
            // at all.
            if (timeTableAdapter != null) {
                timeTableAdapter.clearItems();
                timeTableAdapter.notifyDataSetChanged();
            }
            if (timeTableEntries != null && timeTableEntries.size() > 0) {
                timeTableAdapter.clearItems();
                for (int i = 0; i < timeTableEntries.size(); i++) {
                    String itemDay = timeTableEntries.get(i).getDay();
                    // Math.min lets a day name shorter than three characters be compared whole
                    // instead of throwing.
                    if (itemDay.substring(0, Math.min(itemDay.length(), 3)).equalsIgnoreCase(strDay))
                        timeTableTarget.add(timeTableEntries.get(i));
                }
                // order the day's entries by their start time
                Collections.sort(timeTableTarget, new Comparator<TimetableEntry>() {
                    // Only the text before the first "-" is parsed, and parse(String) ignores
                    // trailing text, so "09:30 AM-10:15 AM" and "09:30 AM " both give 09:30. Both
                    // values parse onto the same base day, so only the time of day counts: "01:00
                    // PM" (13:00) sorts after "09:00 AM" although it comes first as text.
                    public int compare(TimetableEntry timeTableEntry, TimetableEntry timeTableEntry2) {
                        try {
                            Date date1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(timeTableEntry.getTime().split("-")[0]);
                            Date date2 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(timeTableEntry2.getTime().split("-")[0]);
                            return date1.compareTo(date2);
                        } catch (ParseException e) {
                            return 0;
                        }
                    }
                });

                // Hidden here and shown again below when nothing matched.
                emptyView.setVisibility(View.GONE);
                timeTableAdapter.setItems(timeTableTarget);
                timeTableAdapter.notifyDataSetChanged();
            }
            // Also covers timeTableEntries being null or empty, since the target list is then
            // still empty.
            if (timeTableTarget.size() == 0){
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up both lists and the entry click routing, then starts both requests; it must run after
     * onCreateView has found the views, created loadingDialog and read classId.
     */
    private void setupRecyclerViews() {
        dayStripRecycler.setHasFixedSize(true);
        dayStripRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        previousWorkRecycler.setHasFixedSize(true);
        // Routes by the id of the tapped view. btn_syllabus and btn_homework send the same extras
        // as class menu options 1 and 2, img_category opens that menu, btn_dot reads position as a
        // menu option number, and any other view opens the teacher profile for user type 1 only.
        timeTableAdapter = new AdminTecherTimeTableAdapter(new AdminTecherTimeTableAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TimetableEntry timeTableEntry, int position) {
                Intent intent = null;
                Bundle args = null;

                switch (view.getId()) {

                    // Although written first, default is taken only when none of the cases below
                    // match.
                    default:
                        if (SessionUtils.getUserType(getActivity()) == 1) {
                            startActivity(new Intent(getActivity(), TeacherProfileActivity.class)
                                    .putExtra("BraviBex.intent.extra.TEACHER_ID", String.valueOf(timeTableEntry.getTeacherId())));
                        }
                        break;
                    case R.id.btn_dot:
                        // Here position is an option number from 1 to 8, not a row index; any
                        // other value starts nothing.
                        switch (position) {
                            case 1:
                                args = new Bundle();

                                intent = new Intent(context, NoticeTabActivity.class);

                                args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timeTableEntry.getTeacherClassId());
                                args.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(timeTableEntry.getTeacherId()));
                                args.putString("BraviBex.intent.extra.USer_TEACHER_ID", String.valueOf(timeTableEntry.getUserTeacherId()));
                                args.putInt("BraviBex.intent.extra.CLASS_ID", timeTableEntry.getClassId());
                                args.putString("BraviBex.intent.extra.SELECTED_DATE",dateText.getText().toString());
                                args.putString("BraviBex.intent.extra.CLASS_NAME", timeTableEntry.getClassName());
                                args.putString("extra_activity_from", "AdminTeacherNotice");
                                args.putBoolean("BraviBex.intent.extra.DATE", chaindateselected);
                                break;

                            case 2:
                                args = new Bundle();

                                intent = new Intent(context, GalleryActivity.class);

                                args.putString("extra_activity_from", "GalleryAdmin");
                                args.putInt("BraviBex.intent.extra.ID", timeTableEntry.getTeacherId());
                                args.putString("extra_entity_for", "Teacher");
                                args.putString("BraviBex.intent.extra.name", timeTableEntry.getTeacherName());
                                break;

                            case 3:
                                args = new Bundle();

                                intent = new Intent(context, DiaryActivity.class);
                                args.putInt("BraviBex.intent.extra.CLASS_ID", timeTableEntry.getClassId());
                                args.putString("BraviBex.intent.extra.CLASS_NAME", timeTableEntry.getClassName());
                                args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timeTableEntry.getTeacherClassId());
                                args.putInt("BraviBex.intent.extra.SUBJECT", timeTableEntry.getSubjectId());

                                break;
                            case 4:
                                args = new Bundle();
                                intent = new Intent(context, AttendanceActivity.class);
                                args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID",timeTableEntry.getTeacherClassId());
                                args.putString("BraviBex.intent.extra.SELECTED_DATE",dateText.getText().toString());
                                args.putString("BraviBex.intent.extra.CLASS_NAME",timeTableEntry.getClassName());
                                args.putString("BraviBex.intent.extra.SUBID",String.valueOf(timeTableEntry.getSubjectId()));
                                // Same rule as the class menu: the DATE flag is true only when
                                // dateText shows today.
                                String currentdate = DateUtils.formatDate("MMM dd, yyyy",System.currentTimeMillis());
                                args.putBoolean("BraviBex.intent.extra.DATE",currentdate.equalsIgnoreCase(dateText.getText().toString()));

                                if (timeTableEntry.isClassTeacher()){
                                    args.putBoolean("extra_activity_from", true);
                                }else {
                                    args.putBoolean("extra_activity_from", false);
                                }
                                if (SessionUtils.isCoordinator(context)){
                                    args.putString("BraviBex.intent.extra.CALL_FROM","coordinateClass");
                                }
                                break;
                            // Unlike class menu option 7, this sends only the teacher id and card
                            // type, with no subject, class or is_admin extra.
                            case 5:
                                startActivity(new Intent(context, StudentWarningCardListActivity.class)
                                        .putExtra("BraviBex.intent.extra.TEACHER_ID", timeTableEntry.getTeacherId())
                                        .putExtra("BraviBex.intent.extra.card_type", "W"));

                                break;
                            case 6:
                                if (SessionUtils.isLeaveFeatureEnabled(getActivity())) {
                                    args = new Bundle();
                                    intent = new Intent(context, LeaveApplicationsActivity.class);
                                    args.putInt("BraviBex.intent.extra.TEACHER_ID", timeTableEntry.getTeacherId());

                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.this_feature_not_available), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 7: {
                                args = new Bundle();
                                intent = new Intent(context, PerformanceTabActivity.class);
                                args.putString("BraviBex.intent.extra.SUBJECT",timeTableEntry.getSubjectName());
                                args.putString("BraviBex.intent.extra.CLASS_NAME",timeTableEntry.getClassName());
                                args.putString("BraviBex.intent.extra.CLASS_ID",String.valueOf(timeTableEntry.getClassId()));
                                args.putString("BraviBex.intent.extra.SUBID",String.valueOf(timeTableEntry.getSubjectId()));
                                args.putString("extra_activity_from","teacherPerformance");
                                break;
                            }
                            // Same extras as option 5 but with card type "A".
                            case 8:
                                startActivity(new Intent(context, StudentWarningCardListActivity.class)
                                        .putExtra("BraviBex.intent.extra.TEACHER_ID", timeTableEntry.getTeacherId())
                                        .putExtra("BraviBex.intent.extra.card_type", "A"));

                                break;
                        }
                        break;
                    case R.id.btn_syllabus:
                        args = new Bundle();

                        intent = new Intent(context, SyllabusCoveredNextScreen.class);

                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timeTableEntry.getTeacherClassId());
                        args.putInt("BraviBex.intent.extra.CLASS_ID", timeTableEntry.getClassId());
                        args.putInt("BraviBex.intent.extra.SUBJECT", timeTableEntry.getSubjectId());
                        args.putString("BraviBex.intent.extra.CLASS_NAME", String.valueOf(timeTableEntry.getClassName() + "-" + timeTableEntry.getSubjectName()));
                        args.putBoolean("BraviBex.intent.extra.DATE", false);
                        break;
                    case R.id.btn_homework:
                        args = new Bundle();

                        intent = new Intent(context, HomeworkTabActivity.class);

                        args.putInt("BraviBex.intent.extra.TEACHER_CLASS_ID", timeTableEntry.getTeacherClassId());
                        args.putString("BraviBex.intent.extra.CLASS_NAME", timeTableEntry.getClassName());
                        args.putString("BraviBex.intent.extra.TEACHER_ID", String.valueOf(timeTableEntry.getTeacherId()));
                        args.putBoolean("BraviBex.intent.extra.DATE", chaindateselected);
                        break;

                    case R.id.img_category:
                        showClassMenu(timeTableEntry);
                        break;
                }
                if (intent != null) {
                    startActivity(intent.putExtras(args));
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        previousWorkRecycler.setLayoutManager(layoutManager);
        previousWorkRecycler.setAdapter(timeTableAdapter);


        // Both requests start here at once; the strip is built from loadTimeTable's response, not
        // from loadClasses.
        loadTimeTable();
        loadClasses();
    }

    /**
     * Set to the current time in onCreateView; loadTimeTable reads it and showWeekStrip writes it.
     */
    private Date selectedDate;

    /**
     * Requests all entries for classId. With entries it stores them and hands over to
     * showWeekStrip, which dismisses the loading dialog; an empty array or JSON null hides the
     * list and dismisses here; the three error branches show a toast and fall through to the
     * dismiss at the end of onResponse.
     */
    private void loadTimeTable() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        try {
            JsonObject json =  new JsonObject();
            json.addProperty("DbCon",SessionUtils.getDbCon(context));
            json.addProperty("ClassId",classId );

            if(!isTeacherMode)
            {
                json.addProperty("StudentId" , SessionUtils.getStudentId(context));
            }

            // Both endpoints get the same JSON, apart from StudentId, and share one callback.
            Call<JsonObject> call = isTeacherMode ? ApiClient.getInstance(context).getApiService().getTimeTable(AppUtils.getAuthToken(getActivity()), json) :
                    ApiClient.getInstance(context).getApiService().getStudentTimeTable(AppUtils.getAuthToken(getActivity()), json);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (context == null) return;
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // isJsonNull tells a JSON null apart from an array; in the null
                                // case timeTableEntries is set to null below, so a later filter
                                // shows nothing.
                                if (!response.body().get("TimeTableData").isJsonNull()) {
                                    assert response.body() != null;
                                    JsonArray timeTableData = response.body().getAsJsonArray("TimeTableData");

                                    Gson gson = new GsonBuilder().setLenient()
                                            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                            .create();
                                    // A new list replaces the old one before the size check, so an
                                    // empty array leaves timeTableEntries empty rather than
                                    // holding the previous class's entries.
                                    timeTableEntries = new ArrayList<>();
                                    if (timeTableData.size() > 0) {
                                        for (int i = 0; i < timeTableData.size(); i++) {
                                            TimetableEntry timeTableEntry = gson.fromJson(timeTableData.get(i).getAsJsonObject(), TimetableEntry.class);

                                            timeTableEntries.add(timeTableEntry);
                                        }
                                        previousWorkRecycler.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        // selectedDate follows the shown date, so every
                                        // reload, including one after a class change, rebuilds the
                                        // strip around that day.
                                        showWeekStrip(context, selectedDate);
                                        // Returning skips the dismiss at the end, since
                                        // showWeekStrip does it.
                                        return;

                                    } else {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss(context);
                                        }
                                        previousWorkRecycler.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss(context);
                                    }
                                    timeTableEntries = null;
                                    previousWorkRecycler.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    return;
                                }
                            } else {
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(context);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A failed call leaves timeTableEntries and the list as they were.
                    if (context == null) return;
                    Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(context);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the picker on today's date, not on the date in dateText; the choice arrives in
     * onDateSet. context must be an AppCompatActivity for the cast to hold.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(((AppCompatActivity) context).getSupportFragmentManager(), "Datepickerdialog");
        AppUtils.styleDatePicker(context, dpd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the views and loadingDialog must exist, and classId and
        // isTeacherMode must be read, before setupRecyclerViews starts the requests that use them.
        View rootView = inflater.inflate(R.layout.activity_all_teacher_timetable, container, false);
        bindViews(rootView);
        fab = (FloatingActionButton)rootView.findViewById(R.id.fab);

        dateText = (TextView) rootView.findViewById(R.id.date);
        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        dayStripRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerTime);
        previousWorkRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerPreviousWork);
        loadingDialog = new LoadingDialog(context, "Please wait...");
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is missing, and without arguments teacher mode stays
            // on.
            classId = args.getInt("BraviBex.intent.extra.CLASS_ID");
            if(args.containsKey("BraviBex.intent.extra.USER_TYPE"))
            {
                isTeacherMode = false;
            }

        }

        if (SessionUtils.getUserType(getActivity()) == 2) {
            fab.setVisibility(View.GONE);
        }else {
            fab.setVisibility(View.VISIBLE);
        }


        // todayText stays fixed for the fragment's life; each later today check for
        // chaindateselected compares against it.
        dateText.setText(DateUtils.getCurrentDate("MMM dd, yyyy"));
        todayText = DateUtils.getCurrentDate( "MMM dd, yyyy");

        chaindateselected = todayText.equalsIgnoreCase(dateText.getText().toString());
        selectedDate = new Date();
        setupRecyclerViews();


        return rootView;

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Only user type 1 gets the info item, with id 1 handled in onOptionsItemSelected; these menu
     * callbacks run because setHasOptionsMenu is called in onActivityCreated.
     */
    @SuppressLint("AlwaysShowAction")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (SessionUtils.getUserType(context) == 1) {
            menu.add(0, 1, 1, "")
                    .setIcon(R.drawable.info)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    /**
     * Current date as "MMM dd, yyyy" text, set once in onCreateView.
     */
    String todayText ;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DATE, dayOfMonth);


        // myCalendar is updated before the session check below.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The same text goes into dateText below, so the shown date and the strip come from one
        // value.
        String formattedDate = DateUtils.formatDate("MMM dd, yyyy",myCalendar.getTimeInMillis());



        Date MyDate = DateUtils.parseDate("MMM dd, yyyy", formattedDate );
        if (AppUtils.isDateInSession(MyDate, context)){

            // showWeekStrip also stores the picked day in selectedDate, so a later class change
            // reloads around it.
            chaindateselected = todayText.equalsIgnoreCase(formattedDate);
            showWeekStrip(context,MyDate);
            dateText.setText(formattedDate);
        } else {
            Toast.makeText(context,"Time table is not available for this session.",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();


            final ArrayList<MenuOption> options = new ArrayList<>();
            options.add(new MenuOption(R.drawable.syllabus, "Syllbus", "#bcbc51"));
            options.add(new MenuOption(R.drawable.homework, "Work", "#aa6eab"));

            new OptionsDialog(context, options)
                    .show(fm, "");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment's options menu callbacks are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The network callbacks test this null and return, so late responses do nothing.
        this.context = null;
    }

    @Override
    public void onDestroy() {
        // onDestroy runs before onDetach, so context is still set when the dialog is dismissed.
        if (loadingDialog != null) {
            loadingDialog.dismiss(context);
        }
        super.onDestroy();
    }

    @OnClick(R.id.date)
    void onClick() {
        showDatePicker();
    }
    /**
     * Opens the class filter only after loadClasses has filled classList; a tap before that, or
     * after an empty result, does nothing.
     */
    @OnClick(R.id.fab)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                if (classList != null && classList.size() > 0) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    new FilterDialog(getActivity(), classList, classId, "TimeTable",
                            new FilterDialog.OnFilterSelectedListener() {
                                @Override
                                public void onItemSelected(int position) {

                                }

                                // Picking a class retitles the host activity, which must be
                                // AllTeacherTimeTableActivity for the cast, stores the id here and
                                // in that activity's static selectedClassId, and reloads the
                                // timetable; selectedDate is kept, so the new class opens on the
                                // same day.
                                @Override
                                public void onClassSelected(int id, String name) {

                                    ((AllTeacherTimeTableActivity) getActivity()).getSupportActionBar().setTitle(name);
                                    classId = id;
                                    AllTeacherTimeTableActivity.selectedClassId = id;
                                    if (NetworkUtils.isNetworkAvailable(context)) {
                                        loadingDialog.show();
                                        loadTimeTable();
                                    } else {
                                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).show(fm, "");
                }
                break;

        }
    }
}
