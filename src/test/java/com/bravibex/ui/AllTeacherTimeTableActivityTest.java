/*
 * Tests the class timetable screen reached from the dashboard. It also tests the same fragment
 * inside FragmentHolderActivity showing a parent's student. Navigation, date picking, day taps,
 * option choosing and row reading come from TimeTableActivityTest's helpers. sessionDates runs in
 * setUp, and again in classPeriodOption because other test classes call that method. A class is
 * chosen through the fab's FilterDialog; each pick replaces the day strip's adapter, which is how
 * the helpers tell that the class's timetable has arrived.
 */
package com.bravibex.ui;

import static com.bravibex.ui.TimeTableActivityTest.chooseOption;
import static com.bravibex.ui.TimeTableActivityTest.fromDashboard;
import static com.bravibex.ui.TimeTableActivityTest.nextStarted;
import static com.bravibex.ui.TimeTableActivityTest.pickDate;
import static com.bravibex.ui.TimeTableActivityTest.rows;
import static com.bravibex.ui.TimeTableActivityTest.sessionDates;
import static com.bravibex.ui.TimeTableActivityTest.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.Fragment.AllTeacherTimeTableFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.dialog.FilterDialog;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllTeacherTimeTableActivityTest {

    private SchoolServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        sessionDates();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the fragments by type because the dialog is not looked up by tag; null until it has
     * been shown.
     */
    private static FilterDialog filter(AllTeacherTimeTableActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilterDialog) {
                return (FilterDialog) fragment;
            }
        }
        return null;
    }

    /** Taps the fab once the classes have come, picks the class at index and waits for its timetable. */
    private static void chooseClass(AllTeacherTimeTableActivity activity, int index) throws Exception {
        View fab = activity.findViewById(R.id.fab);
        // While no FilterDialog exists, each poll taps the fab again, so a tap made before the
        // classes arrived is retried. performClick returns true when a listener ran, which keeps
        // the loop going.
        TestServer.await(() -> filter(activity) != null || !fab.performClick());
        RecyclerView strip = activity.findViewById(R.id.recyclerTime);
        // Keeps the current adapter so the wait below can tell when the chosen class's timetable
        // has replaced it.
        RecyclerView.Adapter<?> before = strip.getAdapter();
        ((AlertDialog) filter(activity).getDialog()).getListView().performItemClick(null, index, index);
        TestServer.await(() -> strip.getAdapter() != before);
    }

    /** The screen that the option (the dialog's item index) of 5-A's Science period on Nov 03, 2026 starts, the class timetable from the dashboard. */
    static Intent classPeriodOption(int option, Class<? extends Activity> screen) throws Exception {
        // Repeated here because this method also runs from other test classes, whose setUp does
        // not call it.
        sessionDates();
        AllTeacherTimeTableActivity activity = fromDashboard(R.id.btnClassTimetable, AllTeacherTimeTableActivity.class);
        chooseClass(activity, 0);
        pickDate(activity, R.id.date, "Datepickerdialog", 2026, Calendar.NOVEMBER, 3);
        periods(activity);
        ((RecyclerView) activity.findViewById(R.id.recyclerPreviousWork)).getChildAt(0).findViewById(R.id.img_category).performClick();
        chooseOption(option);
        return nextStarted(activity, screen);
    }

    private static List<String> periods(Activity activity) {
        return rows(activity.findViewById(R.id.recyclerPreviousWork), R.id.txtSubject, R.id.txtTeacherName, R.id.txtTime);
    }

    private static String shownDate(Activity activity) {
        return ((TextView) activity.findViewById(R.id.date)).getText().toString();
    }

    private static Intent studentTimetable() {
        return new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra("BraviBex.intent.extra.frag_tag", AllTeacherTimeTableFragment.TAG)
                .putExtra("BraviBex.intent.extra.CLASS_ID", "5");
    }

    @Test
    public void showsTheChosenClassesPeriodsOfTheDayTappedOrPicked() throws Exception {
        AllTeacherTimeTableActivity activity = fromDashboard(R.id.btnClassTimetable, AllTeacherTimeTableActivity.class);
        chooseClass(activity, 0);
        assertEquals("5-A", activity.getSupportActionBar().getTitle().toString());
        RecyclerView strip = activity.findViewById(R.id.recyclerTime);
        tapDay(strip, "Mon");
        // A weekday tap lists every period of that weekday, three here; a picked date below lists
        // only what that date holds, one period.
        assertEquals(Arrays.asList("Mathematics Brian Dsouza 08:45 AM-09:30 AM", "Science Anita Rao 09:30 AM-10:15 AM",
                "Science Anita Rao 10:30 AM-11:15 AM"), periods(activity));

        pickDate(activity, R.id.date, "Datepickerdialog", 2026, Calendar.NOVEMBER, 3);
        assertEquals("Nov 03, 2026", shownDate(activity));
        assertEquals(Arrays.asList("Science Anita Rao 09:30 AM-10:15 AM"), periods(activity));

        tapDay(strip, "Mon");
        // Choosing another class keeps the date shown, so the 6-A periods listed are for that same
        // day.
        chooseClass(activity, 1); // 6-A, on the date shown
        assertEquals("6-A", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Nov 02, 2026", shownDate(activity));
        assertEquals(Arrays.asList("English Chitra Menon 08:45 AM-09:30 AM"), periods(activity));

        // A date outside the session is refused with a toast and the shown date stays as it was.
        pickDate(activity, R.id.date, "Datepickerdialog", 2026, Calendar.MARCH, 2);
        assertEquals("Time table is not available for this session.", ShadowToast.getTextOfLatestToast());
        assertEquals("Nov 02, 2026", shownDate(activity));
    }

    @Test
    public void aClassPeriodsOptionsAndRowButtonsOpenTheirScreens() throws Exception {
        // Leave options depend on this flag, and getBoolean reads only the text "true" as set.
        SessionUtils.setValue(app, "IsLeaveEnabled", "true");
        AllTeacherTimeTableActivity activity = fromDashboard(R.id.btnClassTimetable, AllTeacherTimeTableActivity.class);
        chooseClass(activity, 0);
        pickDate(activity, R.id.date, "Datepickerdialog", 2026, Calendar.NOVEMBER, 3);
        periods(activity);
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerPreviousWork)).getChildAt(0);

        row.findViewById(R.id.img_category).performClick();
        chooseOption(5); // Attendance
        Intent attendance = nextStarted(activity, AttendanceActivity.class);
        assertEquals(9, attendance.getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", 0));
        assertEquals("Nov 03, 2026", attendance.getStringExtra("BraviBex.intent.extra.SELECTED_DATE"));
        assertEquals("3", attendance.getStringExtra("BraviBex.intent.extra.SUBID"));
        assertTrue(attendance.getBooleanExtra("extra_activity_from", false)); // the class teacher

        row.findViewById(R.id.img_category).performClick();
        chooseOption(8); // Leave Applications, offered to the class teacher
        // This screen gets TEACHER_ID as an int, while the homework screen below gets it as the
        // string "11".
        assertEquals(11, nextStarted(activity, LeaveApplicationsActivity.class).getIntExtra("BraviBex.intent.extra.TEACHER_ID", 0));

        row.findViewById(R.id.btn_homework).performClick();
        Intent work = nextStarted(activity, HomeworkTabActivity.class);
        assertEquals("11", work.getStringExtra("BraviBex.intent.extra.TEACHER_ID"));
        assertEquals("5-A", work.getStringExtra("BraviBex.intent.extra.CLASS_NAME"));

        row.findViewById(R.id.btn_syllabus).performClick();
        assertEquals(3, nextStarted(activity, SyllabusCoveredNextScreen.class).getIntExtra("BraviBex.intent.extra.SUBJECT", 0));
    }

    @Test
    public void leavingBeforeTheTimetableAndTheClassesCame() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnClassTimetable).performClick();
        TestServer.leftBeforeTheAnswer(shadowOf(dashboard).getNextStartedActivity()); // both calls fail after the screen has gone
    }

    @Test
    public void studentModeShowsTheStudentsClassElseTheServersMessageOrNoNetwork() throws Exception {
        // UserType 2 is a parent by SessionUtils' own comment, so the screen follows the student
        // and hides the class filter fab.
        SessionUtils.setValue(app, "UserType", "2");
        SessionUtils.setValue(app, "StudentId", "101");
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, studentTimetable()).setup().get();
        RecyclerView strip = holder.findViewById(R.id.recyclerTime);
        // The strip's adapter is set only once the student's timetable has loaded.
        TestServer.await(() -> strip.getAdapter() != null);
        assertEquals(View.GONE, holder.findViewById(R.id.fab).getVisibility());
        tapDay(strip, "Mon");
        assertEquals(3, periods(holder).size());

        SessionUtils.setValue(app, "StudentId", "104"); // of 6-A
        Robolectric.buildActivity(FragmentHolderActivity.class, studentTimetable()).setup();
        // The server refuses a student who is not in the given class, and its message comes back
        // as a toast.
        TestServer.await(() -> "Student not found in this class.".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network the fragment warns at once, so no wait is needed before the assertion.
        Robolectric.buildActivity(FragmentHolderActivity.class, studentTimetable()).setup();
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
