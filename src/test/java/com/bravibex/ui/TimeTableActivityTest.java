/*
 * Tests of the teacher timetable screen, plus static helpers that other test classes reuse, such
 * as periodOption, which SyllabusCoveredNextScreenTest uses. The helpers share one pattern: start
 * a screen from the dashboard, drive a date picker or the week strip, and run the main looper
 * after each tap so fragments, dialogs and posted clicks take effect. They then lay out a list so
 * its child rows can be read. The tests check which periods show for a date, the session bound on
 * picked dates, the extras that each period action puts on the intent it starts, and how an
 * admin's view depends on the named teacher.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {

    /**
     * Started per test and stopped after it, so changes to the store stay within one test.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The session dates are set before every test because the screen refuses dates outside the
        // stored session, as the last check of the first test shows.
        sessionDates();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The session that the timetables' dates fall in. */
    static void sessionDates() {
        // Stored in the app's session through SessionUtils as yyyy-MM-dd strings; the first value
        // is the start and the second the end.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "SessionStart", "2026-04-01");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "SessionEnd", "2027-03-31");
    }

    /** The screen that the dashboard's button starts. */
    static <T extends Activity> T fromDashboard(int button, Class<T> screen) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(button).performClick();
        // The dashboard's started intent is only recorded by Robolectric, so the target screen is
        // built from it here and returned fully set up.
        return Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    static void idle() {
        // Robolectric's main looper only runs queued work when idled, so fragment transactions,
        // shown dialogs and work posted by clicks would otherwise never happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date label, picks the date in the picker shown under tag and presses OK. */
    static void pickDate(FragmentActivity activity, int label, String tag, int year, int month, int day) {
        activity.findViewById(label).performClick();
        // Idling commits the picker fragment's transaction; without it findFragmentByTag returns
        // null.
        idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Month is the zero-based Calendar constant, as the callers pass, so NOVEMBER is 10.
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Delivers the OK callback, so the screen updates its shown date and loads that day's
        // periods.
        idle();
    }

    /** Taps the day of the week strip whose short name is day ("Mon"). */
    static void tapDay(RecyclerView strip, String day) {
        strip.measure(0, 0);
        // A horizontal strip only creates the items that fit, so the width of 2000 makes every day
        // item a child before the search.
        strip.layout(0, 0, 2000, 200);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (day.equals(((TextView) item.findViewById(R.id.txtDay)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        // Fails loudly, since a silent return would let the test go on with the wrong day shown.
        fail("no " + day + " in the week strip");
    }

    /** The list's rows, each as the texts of the given views joined by spaces. */
    static List<String> rows(RecyclerView list, int... ids) {
        list.measure(0, 0);
        // Only laid out children are read, not adapter items, so the height of 2000 makes sure
        // every period row is created.
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // A space is added only between texts; period, class, subject and time give a row
                // such as "2 5-A Science 09:30 AM-10:15 AM".
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Picks item index of the option dialog now showing. */
    static void chooseOption(int index) {
        // Idles first so the dialog opened by the preceding tap is the latest one, then clicks the
        // list item at that position.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Checks the started component by class name, so a tap that opens the wrong screen fails
        // here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that the option (the dialog's item index) of the teacher's period on Nov 03, 2026 starts, the timetable from the dashboard. */
    static Intent periodOption(int option, Class<? extends Activity> screen) throws Exception {
        // Set again because callers from other classes, such as SyllabusCoveredNextScreenTest, do
        // not run this class's setUp.
        sessionDates();
        TimeTableActivity activity = fromDashboard(R.id.btnTimetable, TimeTableActivity.class);
        TestServer.awaitLoaded();
        pickDate(activity, R.id.txtDate, "date_dialog", 2026, Calendar.NOVEMBER, 3);
        // Called only to lay out the list so that child 0, the first period row, exists; its
        // result is not used.
        periods(activity);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.img_menu).performClick();
        // Index 2 opens the notices and 3 the syllabus covered screen, as the tests below show.
        chooseOption(option);
        return nextStarted(activity, screen);
    }

    private static List<String> periods(TimeTableActivity activity) {
        // Each row reads as period number, class, subject and time joined by spaces.
        return rows(activity.findViewById(R.id.recyclerView), R.id.txtPeriod, R.id.txtClassName, R.id.txtSubject, R.id.txtTime);
    }

    private static String shownDate(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtDate)).getText().toString();
    }

    @Test
    public void showsTheTeachersPeriodsOfTheDayPickedOrTappedInTheWeek() throws Exception {
        TimeTableActivity activity = fromDashboard(R.id.btnTimetable, TimeTableActivity.class);
        TestServer.awaitLoaded();

        pickDate(activity, R.id.txtDate, "date_dialog", 2026, Calendar.NOVEMBER, 2);
        // The picked date is shown in the label in "MMM dd, yyyy" form.
        assertEquals("Nov 02, 2026", shownDate(activity));
        assertEquals(Arrays.asList("2 5-A Science 09:30 AM-10:15 AM", "3 5-A Science 10:30 AM-11:15 AM"), periods(activity));

        RecyclerView strip = activity.findViewById(R.id.recyclerViewTime);
        // Tapping a day in the week strip moves the shown date within the same week and reloads
        // that day's periods.
        tapDay(strip, "Tue");
        assertEquals("Nov 03, 2026", shownDate(activity));
        assertEquals(Arrays.asList("2 5-A Science 09:30 AM-10:15 AM"), periods(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.txtEmpty).getVisibility());

        tapDay(strip, "Wed");
        assertTrue(periods(activity).isEmpty());
        // A day without periods leaves the list empty and shows txtEmpty, which was GONE while
        // periods were listed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());

        pickDate(activity, R.id.txtDate, "date_dialog", 2027, Calendar.MAY, 3);
        // A date after the session end is refused with a toast, and the label keeps the day tapped
        // last in the strip.
        assertEquals("Time table is not available for this session.", ShadowToast.getTextOfLatestToast());
        assertEquals("Nov 04, 2026", shownDate(activity));
    }

    @Test
    public void aPeriodsOptionsAndRowButtonsOpenTheirScreens() throws Exception {
        TimeTableActivity activity = fromDashboard(R.id.btnTimetable, TimeTableActivity.class);
        TestServer.awaitLoaded();
        pickDate(activity, R.id.txtDate, "date_dialog", 2026, Calendar.NOVEMBER, 3);
        periods(activity);
        // One row view serves all three actions, since none of them rebuilds the list.
        View row = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0);

        row.findViewById(R.id.img_menu).performClick();
        chooseOption(2); // Notice
        Intent notices = nextStarted(activity, NoticeTabActivity.class);
        // These checks tie the period's ids to the extras under these exact key strings, which the
        // opened screens must read unchanged.
        assertEquals(9, notices.getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", 0));
        assertEquals(5, notices.getIntExtra("BraviBex.intent.extra.CLASS_ID", 0));
        assertEquals("11", notices.getStringExtra("BraviBex.intent.extra.USer_TEACHER_ID"));
        assertEquals("Nov 03, 2026", notices.getStringExtra("BraviBex.intent.extra.SELECTED_DATE"));

        row.findViewById(R.id.btn_attendance).performClick();
        Intent attendance = nextStarted(activity, AttendanceActivity.class);
        assertEquals(9, attendance.getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", 0));
        assertEquals("5-A", attendance.getStringExtra("BraviBex.intent.extra.CLASS_NAME"));
        // The attendance screen gets the subject id as a String extra, while the syllabus screen
        // below gets the same subject as an int.
        assertEquals("3", attendance.getStringExtra("BraviBex.intent.extra.SUBID"));

        row.findViewById(R.id.btn_syllabus).performClick();
        Intent syllabus = nextStarted(activity, SyllabusCoveredNextScreen.class);
        assertEquals(3, syllabus.getIntExtra("BraviBex.intent.extra.SUBJECT", 0));
        // The syllabus screen gets the class name and the subject name joined with a hyphen.
        assertEquals("5-A-Science", syllabus.getStringExtra("BraviBex.intent.extra.CLASS_NAME"));
    }

    @Test
    public void anAdminSeesTheNamedTeachersElseTheServersMessageOrNoNetwork() throws Exception {
        // an admin's timetable is the teacher's whom the intent names
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "1");
        Intent named = new Intent(RuntimeEnvironment.getApplication(), TimeTableActivity.class)
                .putExtra("BraviBex.intent.extra.TEACHER_ID", 12).putExtra("BraviBex.intent.extra.name", "Brian Dsouza");
        TimeTableActivity activity = Robolectric.buildActivity(TimeTableActivity.class, named).setup().get();
        TestServer.awaitLoaded();
        // The action bar title is the name extra appended to "Time Table - ".
        assertEquals("Time Table - Brian Dsouza", activity.getSupportActionBar().getTitle().toString());
        pickDate(activity, R.id.txtDate, "date_dialog", 2026, Calendar.NOVEMBER, 2);
        assertEquals(Arrays.asList("1 5-A Mathematics 08:45 AM-09:30 AM"), periods(activity));

        // putExtra changes the same intent, replacing the teacher id with one the seed has no
        // teacher for.
        Robolectric.buildActivity(TimeTableActivity.class, named.putExtra("BraviBex.intent.extra.TEACHER_ID", 99)).setup();
        // The server's message arrives asynchronously, so the test waits until it is the latest
        // toast.
        TestServer.await(() -> "Teacher not found.".equals(ShadowToast.getTextOfLatestToast()));

        Context app = RuntimeEnvironment.getApplication();
        // Set on the application's service, so the screen the dashboard opens next sees no network
        // and shows the no_network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fromDashboard(R.id.btnTimetable, TimeTableActivity.class);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
