/*
 * Robolectric tests for the online schedule screen, opened from the dashboard button and driven
 * through its date picker, week strip, row buttons, delete confirmation and add menu, against a
 * per-test server. setUp stores a session start and end date in SessionUtils, and a picked day
 * outside that range is refused. Without a UserType the session gets the staff view, with
 * Start/View labels and delete icons. Setting UserType "2" and a StudentId switches to the class's
 * schedules, with Join/Start labels and no delete. openFromDashboard and laidOut are
 * package-visible so other tests can reuse them.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OnlineScheduleActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The session bounds every picked date is checked against; the refusal test picks a day
        // after SessionEnd.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "SessionStart", "2026-04-01");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "SessionEnd", "2027-03-31");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The dashboard's "Online Schedule" button opens the screen. */
    static OnlineScheduleActivity openFromDashboard() throws Exception {
        // The dashboard is built with whatever session values the test set beforehand, which
        // decides the staff or student view.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnOnlineSchedule).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The schedule screen is built from the exact intent the dashboard started, so any extras
        // the dashboard adds are used.
        OnlineScheduleActivity activity = Robolectric.buildActivity(OnlineScheduleActivity.class, started).setup().get();
        TestServer.awaitLoaded();
        return activity;
    }

    /** Taps the header date and picks the day in the date picker. */
    private static void pick(OnlineScheduleActivity activity, int year, int month, int day) throws Exception {
        activity.findViewById(R.id.date).performClick();
        // Idling the main looper commits the dialog fragment's transaction; without it the lookup
        // by tag below returns null.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("date_dialog");
        // The listener is called directly instead of tapping the calendar; the month is zero-based
        // as in Calendar, which the callers pass.
        picker.getOnDateSetListener().onDateSet(picker, year, month, day);
        // Dismissed so that a later pick can show a fresh dialog under the same tag.
        picker.dismiss();
        // Picking a day triggers a reload for that day, which must finish before rows are read.
        TestServer.awaitLoaded();
    }

    static RecyclerView laidOut(OnlineScheduleActivity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A RecyclerView creates child views only after measure and layout; the tall layout makes
        // room for every row, so getChildAt(row) matches the adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.btnStartJoin)).getText().toString();
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void staffSeeTheirSchedulesOfTheDayStartOneDeleteOneAndAdd() throws Exception {
        OnlineScheduleActivity activity = openFromDashboard();
        pick(activity, 2026, Calendar.DECEMBER, 16);
        RecyclerView list = laidOut(activity, R.id.recyclerClasses);
        // Only the schedules of the picked day are listed, two for this staff session.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Plants and light", title(list, 0));
        assertEquals("Start Meeting", label(list, 0));
        // The label depends on the entry's kind: a meeting reads Start Meeting for staff, and a
        // test reads View Test.
        assertEquals("View Test", label(list, 1));
        assertEquals("Faculty: Anita Rao", ((TextView) list.getChildAt(0).findViewById(R.id.txt_teacher_name)).getText().toString());
        assertEquals("Date From: Dec 16 2026 10:00AM", ((TextView) list.getChildAt(0).findViewById(R.id.txt_date_from)).getText().toString());

        // A valid meeting link is opened with an ACTION_VIEW intent whose data is that link.
        list.getChildAt(0).findViewById(R.id.btnStartJoin).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://meet.greenvalley.example/science-5a"), browser.getData());
        list.getChildAt(1).findViewById(R.id.btnStartJoin).performClick();
        // The second row's link is rejected with a toast, and no activity is started.
        assertEquals("Link is not valid.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Delete first asks for confirmation; only the positive button sends the request.
        list.getChildAt(1).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // First wait for the delete request; after the snackbar's delay a reload follows, which
        // the second wait covers.
        TestServer.awaitLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the snackbar goes, the list reloads
        TestServer.awaitLoaded();
        list = laidOut(activity, R.id.recyclerClasses);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Plants and light", title(list, 0));
        // The server store itself lost the deleted schedule, so the change went through the
        // server, not only the adapter.
        assertEquals(4, server.getStore().getAsJsonArray("OnlineSchedules").size());

        // the week strip: Sunday Dec 13 .. Saturday Dec 19; Thursday the 17th
        laidOut(activity, R.id.recyclerTime).getChildAt(4).performClick();
        // A tap on a week-strip day reloads that day and moves the header date to it.
        TestServer.awaitLoaded();
        assertEquals("Dec 17, 2026", ((TextView) activity.findViewById(R.id.date)).getText().toString());
        assertEquals("Seeds", title(laidOut(activity, R.id.recyclerClasses), 0));

        // Menu item 1 is the add action; it opens the class list tagged with this screen as its
        // origin.
        shadowOf(activity).clickMenuItem(1);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Online Schedule", add.getStringExtra("extra_activity_from"));
    }

    @Test
    public void studentsSeeTheSchedulesOfTheirClass() throws Exception {
        // A student session shows every schedule of the student's class, not only those of one
        // teacher.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "2");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "StudentId", "101");
        OnlineScheduleActivity activity = openFromDashboard();
        pick(activity, 2026, Calendar.DECEMBER, 16);
        RecyclerView list = laidOut(activity, R.id.recyclerClasses);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Fractions", title(list, 0));
        assertEquals("Join Meeting", label(list, 0));
        assertEquals("Start Test", label(list, 2));
        // Students cannot delete, so the icon is hidden in each row.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgDelete).getVisibility());
    }

    @Test
    public void refusesADateOutsideTheSessionTheServersMessageAndNoNetwork() throws Exception {
        OnlineScheduleActivity activity = openFromDashboard();
        pick(activity, 2027, Calendar.JUNE, 1);
        // A day past SessionEnd is refused with a toast before any request is made.
        assertEquals("Time table is not available for this session.", ShadowToast.getTextOfLatestToast());

        pick(activity, 2026, Calendar.DECEMBER, 16);
        // The store's first schedule is removed after the list was loaded, so the shown row no
        // longer exists on the server.
        server.getStore().getAsJsonArray("OnlineSchedules").remove(0); // deleted meanwhile elsewhere
        RecyclerView list = laidOut(activity, R.id.recyclerClasses);
        list.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete reply arrives asynchronously, so the test polls until the toast carries the
        // server's message.
        TestServer.await(() -> "Schedule not found.".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        laidOut(activity, R.id.recyclerTime).getChildAt(4).performClick();
        // With no active network, tapping a week day shows the no_network toast instead of
        // loading.
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
