/*
 * Robolectric tests that walk the work and notice lists the way a user does, against a TestServer
 * that setUp starts and tearDown stops for every test. A tap on the dashboard or another screen
 * starts an Intent; it is popped from that screen's shadow, its extras are checked by started, and
 * then open builds it into the next screen. Before a screen opens, tests edit the server's JSON
 * store (Works, Notices, Students) in place to shape what the screen receives. Rows exist only
 * after rows has measured and laid out a RecyclerView, so rows is called before row even where its
 * texts go unused. idle runs what menus and dialogs queued on the main looper.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.Fragment.NewHomeworkFragment;
import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The work tabs, a class's previous works, a student's day report, works and notices, and the approval lists. */
@RunWith(RobolectricTestRunner.class)
public class WorkListsTest {

    /**
     * Prefix for every Intent extra key: started and the JSON argument prepend it, so tests name
     * extras by their short key, e.g. "WORK_ID" is read from X + "WORK_ID".
     */
    private static final String X = "BraviBex.intent.extra.";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp; tests change getStore's JsonObject in place, and a screen opened
     * afterwards loads the changed data.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, such as a fragment commit, a menu
        // build or a dialog show, so the views are current before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible.
        // TestServer.awaitLoaded is then called before the controller is handed back, and every
        // caller reads the screen's list only after that.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        TestServer.awaitLoaded();
        return controller;
    }

    /** What the dashboard's button starts. */
    private static Intent dashboard(int button) {
        // A new dashboard per call, so getNextStartedActivity can only return what this click
        // started, never an Intent left over from an earlier tap; it is null if the button started
        // nothing, and fromDashboard then fails on getComponent.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(button).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The screen that the dashboard's button starts, once its list has loaded. */
    static AppCompatActivity fromDashboard(int button) throws Exception {
        Intent intent = dashboard(button);
        // The class is looked up from the Intent's component name, so whatever screen the button
        // starts is built without naming it here; asSubclass throws ClassCastException if that
        // screen is not an AppCompatActivity.
        return (AppCompatActivity) open(Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).get();
    }

    /** The texts of the list's rows, in the view given; the list is laid out tall enough for 20. */
    private static List<String> rows(Activity screen, int list, int text) {
        RecyclerView recycler = screen.findViewById(list);
        // Robolectric draws nothing, so until this measure and layout the RecyclerView has no
        // child views. Only the rows that fit in the 480 by 6000 pixel frame are bound, and
        // getChildCount counts those, not the adapter's items.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 6000);
        List<String> texts = new ArrayList<>();
        // Children run top to bottom, so the texts come in adapter order from the first row shown;
        // each row must hold a TextView with the given id.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(text)).getText().toString());
        }
        return texts;
    }

    /** A finger drags the list by dy (more rows for dy > 0), stops and lets go: the scroll comes to rest. */
    static void drag(RecyclerView list, int dy) {
        // Every event shares down time t. Example with dy = -300: y goes 100 000, 100 150, then
        // 100 300, a finger moving down that brings earlier rows back; y stays positive for any dy
        // below 100 000. The last MOVE repeats the same point 800 ms later, so the finger has no
        // speed at ACTION_UP and no fling follows.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100_000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100_000 - dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 100_000 - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, 100_000 - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 100_000 - dy, 0));
    }

    private static View row(Activity screen, int list, int index) {
        // The index counts attached child views from the top of the last layout, not adapter
        // positions, so it is valid only after rows or another layout has created them.
        return ((RecyclerView) screen.findViewById(list)).getChildAt(index);
    }

    /** The screen the last tap started, checked against the extras given as key and value pairs. */
    private static Intent started(Activity from, Class<? extends Activity> screen, Object... extras) {
        // Pops the next Intent from the shadow of from, so each call consumes one start, and two
        // calls in a row check two successive starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // Extras alternate key and value: {"WORK_ID", 2, "TYPE", "Test"} checks that X +
            // "WORK_ID" holds 2 and X + "TYPE" holds "Test", with the key as the failure message.
            // Values are compared by equals, so a boxed Integer 2 does not match a Long extra, and
            // a null value expects the extra to be missing or null. An odd count throws
            // ArrayIndexOutOfBoundsException.
            assertEquals((String) extras[i], extras[i + 1], intent.getExtras().get(X + extras[i]));
        }
        return intent;
    }

    /** Taps the toolbar's menu item, which must show. */
    private static void menu(Activity screen, int itemId) {
        // The first idle lets the toolbar's menu be built before it is read; the second runs what
        // the item's action queued, such as the dialog that callers fetch next.
        idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // findItem gives null for an id the menu lacks, so a missing item fails here with a
        // NullPointerException rather than a failed assert.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private JsonObject work(int workId) {
        // Returns the element as it sits in the array that getStore gives, so addProperty on the
        // result edits the data the tests expect the server to serve next.
        for (Object row : server.getStore().getAsJsonArray("Works")) {
            if (((JsonObject) row).get("WorkId").getAsInt() == workId) {
                return (JsonObject) row;
            }
        }
        throw new AssertionError("no work " + workId);
    }

    /** The work option of the teacher's Monday period in the timetable. */
    static Intent workOption() throws Exception {
        // The session start and end are stored before the timetable opens, bracketing the date
        // picked below.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "SessionStart", "2026-04-01");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "SessionEnd", "2027-03-31");
        AppCompatActivity timetable = fromDashboard(R.id.btnTimetable);
        timetable.findViewById(R.id.txtDate).performClick();
        idle();
        // The picker is a fragment found by its tag, so the idle above must have run the commit
        // that shows it.
        DatePickerDialog picker = (DatePickerDialog) timetable.getSupportFragmentManager().findFragmentByTag("date_dialog");
        // Calendar months are zero-based, so this selects 2 November 2026, a Monday; pressing OK
        // then confirms it.
        picker.onDayOfMonthSelected(2026, Calendar.NOVEMBER, 2);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        // Called only for its layout: the row tapped next exists after it.
        rows(timetable, R.id.recyclerView, R.id.txtClassName);
        row(timetable, R.id.recyclerView, 0).findViewById(R.id.btn_homework).performClick();
        // The Intent is checked here but not opened; callers open it or hand it to
        // TestServer.leftBeforeTheAnswer.
        return started(timetable, HomeworkTabActivity.class, "TEACHER_CLASS_ID", 9, "CLASS_NAME", "5-A");
    }

    @Test
    public void theWorkTabsCreateOrListTheClassesWorksThatReloadWhenOneIsDeleted() throws Exception {
        HomeworkTabActivity tabs = open(HomeworkTabActivity.class, workOption()).get();
        assertEquals("Work - 5-A", tabs.getSupportActionBar().getTitle());
        TabLayout tabLayout = tabs.findViewById(R.id.tab_layout);
        assertEquals("CREATE", tabLayout.getTabAt(0).getText());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.pagerNew) instanceof NewHomeworkFragment);

        // Selecting the second tab shows the previous-work page, so awaitLoaded is called again
        // before its rows are read.
        tabLayout.getTabAt(1).select(); // PREVIOUS
        TestServer.awaitLoaded();
        assertEquals(Arrays.asList("Seed diary", "Plants quiz", "Parts of a plant"), rows(tabs, R.id.recyclerPreviousWork, R.id.txtTitle));
        // Row 1 is "Plants quiz", the work with id 2, hence the WORK_ID checked next.
        row(tabs, R.id.recyclerPreviousWork, 1).performClick();
        Intent opened = started(tabs, ViewDetailsActivity.class, "WORK_ID", 2, "TYPE", "Test", "DATE", "Dec 18 2026 10:00AM",
                "CALL_FROM", "PreviousHomeworkFragment", "APPROVAL_STATUS", 0);

        ActivityController<ViewDetailsActivity> details = open(ViewDetailsActivity.class, opened);
        // Item id 1 is delete. The confirmation's positive button sends it, and the screen
        // finishing is taken as the answer having been handled.
        menu(details.get(), 1); // delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> details.get().isFinishing());
        // The tab screen and the details are built by separate controllers, so the details' result
        // code is delivered by hand with the same Intent. The list then shows work 2 gone.
        shadowOf(tabs).receiveResult(opened, shadowOf(details.get()).getResultCode(), null);
        TestServer.awaitLoaded();
        assertEquals(Arrays.asList("Seed diary", "Parts of a plant"), rows(tabs, R.id.recyclerPreviousWork, R.id.txtTitle));

        tabs.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // no fragment keeps the back press
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void anAdminSeesTheClassesWorksAddsOneAndReadsTheLegend() throws Exception {
        // The Intent is captured as the teacher, and only then are UserType and UserRole set to 1.
        // The same Intent then opens the screen in the admin form, without tabs.
        Intent work = workOption();
        SessionUtils.setValue(app, "UserType", "1");
        SessionUtils.setValue(app, "UserRole", "1");
        HomeworkTabActivity tabs = open(HomeworkTabActivity.class, work).get();
        assertEquals(View.GONE, visibility(tabs, R.id.tab_layout));
        assertEquals(3, rows(tabs, R.id.recyclerPreviousWork, R.id.txtTitle).size());
        row(tabs, R.id.recyclerPreviousWork, 0).performClick();
        // Row 0 is "Seed diary", id 3, the first of the three in the first test's order.
        started(tabs, ViewDetailsActivity.class, "WORK_ID", 3, "is_admin", true);

        menu(tabs, 2); // add
        started(tabs, FragmentHolderActivity.class, "frag_tag", NewHomeworkFragment.TAG, "TEACHER_CLASS_ID", 9, "CLASS_NAME", "5-A");
        menu(tabs, 1); // the legend
        assertEquals(7, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutOptions)).getChildCount());

        for (int i = 1; i <= 17; i++) { // 20 works, a full page: the page after it comes back empty
            // deepCopy leaves work 1 untouched. Each copy keeps work 1's other fields and gets a
            // new WorkId from 101 to 117, so the class's list grows from 3 works to 20.
            JsonObject copy = work(1).deepCopy();
            copy.addProperty("WorkId", 100 + i);
            server.getStore().getAsJsonArray("Works").add(copy);
        }
        RecyclerView list = open(HomeworkTabActivity.class, work).get().findViewById(R.id.recyclerPreviousWork);
        assertEquals(20, list.getAdapter().getItemCount());
        list.measure(0, 0);
        // At 800 pixels tall the 20 rows overflow, and a 100 000 pixel scroll reaches the end,
        // where the next page is asked for.
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100_000);
        idle(); // what the scroll posted; the answer comes after, unless it was quicker
        // Polls every 10 ms for up to 2 seconds while the main looper has nothing queued, i.e.
        // until the server's answer has been posted. If it never is, the loop just ends and the
        // asserts run on what is there.
        for (long end = System.currentTimeMillis() + 2000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
        }
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aStudentsRecordsShowTheWorkPendingForTomorrowAndAJsonListShowsAsItIs() throws Exception {
        // Work 1's date is set to tomorrow at midnight, computed from the device clock in
        // MM/dd/yyyy form, so the test holds on any day it runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        work(1).addProperty("Date", DateUtils.formatDate("MM/dd/yyyy", tomorrow.getTimeInMillis()) + " 00:00:00");
        AppCompatActivity chooser = fromDashboard(R.id.btnClassStudents);
        ListView classes = chooser.findViewById(R.id.listClasses);
        // Clicks the first class; the view is made only to pass to performItemClick and is never
        // attached.
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        AppCompatActivity students = open(FragmentHolderActivity.class, started(chooser, FragmentHolderActivity.class)).get();
        rows(students, R.id.recyclerPreviousWork, R.id.txtName); // Diya Patel, Kabir Joshi, Aarav Shah

        row(students, R.id.recyclerPreviousWork, 2).findViewById(R.id.btn_homework).performClick();
        AppCompatActivity report = open(FragmentHolderActivity.class, started(students, FragmentHolderActivity.class,
                "frag_tag", PreviousHomeworkFragment.TAG, "STUDENT_ID", 101)).get();
        assertEquals("Homework - Aarav Shah", report.getSupportActionBar().getTitle());
        // "Parts of a plant" is work 1, the one dated tomorrow above.
        assertEquals(Arrays.asList("Parts of a plant"), rows(report, R.id.recyclerPreviousWork, R.id.txtTitle));

        row(students, R.id.recyclerPreviousWork, 0).findViewById(R.id.btn_homework).performClick(); // Diya submitted it
        report = open(FragmentHolderActivity.class, started(students, FragmentHolderActivity.class, "STUDENT_ID", 102)).get();
        assertEquals(View.VISIBLE, visibility(report, R.id.relative_no_record));
        assertEquals("Work not found.", ((TextView) report.findViewById(R.id.empty_text)).getText().toString());

        // a list handed in (no screen hands one in yet) shows as it is, with no fetch
        Bundle works = new Bundle();
        // The whole Works array, all four stored works, is passed under X + "JSON"; four rows
        // below mean nothing was filtered by class or student.
        works.putString(X + "JSON", server.getStore().get("Works").toString());
        PreviousHomeworkFragment list = new PreviousHomeworkFragment();
        list.setArguments(works);
        // commitNow attaches the fragment at once, so its rows can be read without idling.
        report.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, list).commitNow();
        assertEquals(4, rows(report, R.id.recyclerPreviousWork, R.id.txtTitle).size());
    }

    @Test
    public void aStudentsWorksComeInPagesOfTwentyAndTheNoticesThatReachTheStudentOpenInTheDetails() throws Exception {
        // 25 copies of work 1 take the student's list past one page: 20 rows come first, and 26
        // are held once the second page has come, as awaited below.
        for (int i = 1; i <= 25; i++) {
            JsonObject copy = work(1).deepCopy();
            copy.addProperty("WorkId", 100 + i);
            server.getStore().getAsJsonArray("Works").add(copy);
        }
        AppCompatActivity works = fromDashboard(R.id.btnStudentWork);
        assertEquals("Homework", works.getSupportActionBar().getTitle());
        RecyclerView list = works.findViewById(R.id.recyclerPreviousWork);
        assertEquals(20, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved and then removed, so the scroll to the end finds none; it is
        // restored before the drag.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.scrollBy(0, 100_000); // no page without a network
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        drag(list, -300); // back a little, then on: the page comes now
        list.scrollBy(0, 100_000);
        // 26 is the first page's 20 plus 6 from the second.
        TestServer.await(() -> list.getAdapter().getItemCount() == 26);
        // Back at the top, rows lays the list out again, so row 0 is its first item: copy 125, the
        // last one added.
        list.scrollToPosition(0);
        rows(works, R.id.recyclerPreviousWork, R.id.txtTitle);
        row(works, R.id.recyclerPreviousWork, 0).performClick();
        started(works, ViewDetailsActivity.class, "WORK_ID", 125, "CALL_FROM", "Homework", "DATE", "Dec 17, 2026", "is_work_submitted", false);

        // Notice 0 gets times on both dates and notice 2 loses SelectedDate. The details' DATE and
        // SELECTED_DATE then carry only the day, and null where the field is missing.
        JsonArray stored = server.getStore().getAsJsonArray("Notices");
        stored.get(0).getAsJsonObject().addProperty("Date", "12/24/2026 09:00:00"); // with their time
        stored.get(0).getAsJsonObject().addProperty("SelectedDate", "12/12/2026 08:00:00");
        stored.get(2).getAsJsonObject().remove("SelectedDate");
        AppCompatActivity notices = fromDashboard(R.id.btnStudentNotices);
        assertEquals(Arrays.asList("Bring a potted plant", "Science fair", "Winter break"), rows(notices, R.id.recyclerPreviousWork, R.id.txtTitle));
        row(notices, R.id.recyclerPreviousWork, 1).performClick();
        started(notices, ViewDetailsActivity.class, "WORK_ID", 2, "CALL_FROM", "PreviousNoticeFragment", "DATE", "Dec 20, 2026");
        // Row 2, "Winter break", is stored notice 0, id 1, whose dates were given times above.
        row(notices, R.id.recyclerPreviousWork, 2).performClick();
        started(notices, ViewDetailsActivity.class, "WORK_ID", 1, "DATE", "Dec 24, 2026", "SELECTED_DATE", "Dec 12, 2026");
        // Row 0 is id 3, the stored notice whose SelectedDate was removed, so the extra is null.
        row(notices, R.id.recyclerPreviousWork, 0).performClick();
        started(notices, ViewDetailsActivity.class, "WORK_ID", 3, "SELECTED_DATE", null);

        // add replaces the existing Works member with an empty array, so the next screen shows the
        // empty state.
        server.getStore().add("Works", new JsonArray());
        works = fromDashboard(R.id.btnStudentWork);
        assertEquals(View.VISIBLE, visibility(works, R.id.relative_no_record));
        assertEquals("Work not found.", ((TextView) works.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void aPendingWorkApprovedInItsDetailsLeavesThePendingListForTheApprovedOne() throws Exception {
        // Work 2's EnableComment is set so its details can offer comments; the menu call below
        // fails unless that item shows.
        work(2).addProperty("EnableComment", true);
        ActivityController<FragmentHolderActivity> pending = open(FragmentHolderActivity.class, dashboard(R.id.btnPendingWork));
        assertEquals("Pending Approvals", pending.get().getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Test"), rows(pending.get(), R.id.recyclerUnapprovedWork, R.id.txtType));
        assertEquals("Dec 18, 2026", ((TextView) row(pending.get(), R.id.recyclerUnapprovedWork, 0).findViewById(R.id.txtDate)).getText());
        row(pending.get(), R.id.recyclerUnapprovedWork, 0).performClick();
        // Row 0 is work 2, a Test, the only work pending.
        ViewDetailsActivity details = open(ViewDetailsActivity.class, started(pending.get(), ViewDetailsActivity.class, "WORK_ID", 2)).get();
        assertEquals("Reject", ((TextView) details.findViewById(R.id.btnCancel)).getText());
        menu(details, 2); // comments, as the work allows
        started(details, CommentActivity.class, "WORK_ID", 2);
        details.findViewById(R.id.btnSave).performClick(); // Approve
        TestServer.await(details::isFinishing);

        // Nothing delivers the details' result here, so pausing and resuming the screen is relied
        // on to load the pending list again. After the approval it has no rows and
        // android.R.id.empty shows.
        pending.pause().resume();
        TestServer.awaitLoaded();
        assertTrue(rows(pending.get(), R.id.recyclerUnapprovedWork, R.id.txtType).isEmpty());
        assertEquals(View.VISIBLE, visibility(pending.get(), android.R.id.empty));

        AppCompatActivity approved = open(FragmentHolderActivity.class, new Intent(app, FragmentHolderActivity.class)
                .putExtra(X + "frag_tag", "ApprovedWorkFragment")).get();
        // Work 2, just approved, is listed first, then work 1.
        assertEquals(Arrays.asList("Test", "Homework"), rows(approved, R.id.recyclerApprovedWork, R.id.txtType));
        row(approved, R.id.recyclerApprovedWork, 1).performClick();
        details = open(ViewDetailsActivity.class, started(approved, ViewDetailsActivity.class, "WORK_ID", 1, "DATE", "Dec 17, 2026")).get();
        assertEquals(View.GONE, visibility(details, R.id.btnSave));
        menu(details, 2); // comments, as the work allows
        started(details, CommentActivity.class, "WORK_ID", 1);
    }

    @Test
    public void listsLeftBeforeTheirAnswerLandsCloseQuietly() throws Exception {
        AppCompatActivity chooser = fromDashboard(R.id.btnClassStudents);
        ListView classes = chooser.findViewById(R.id.listClasses);
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        AppCompatActivity students = open(FragmentHolderActivity.class, started(chooser, FragmentHolderActivity.class)).get();
        // rows lays the student list out so that row 2 exists; its button's Intent is popped by
        // the started call that ends the list below.
        rows(students, R.id.recyclerPreviousWork, R.id.txtName);
        row(students, R.id.recyclerPreviousWork, 2).findViewById(R.id.btn_homework).performClick(); // the day report
        // Each Intent is captured before UserType changes. Every dashboard call builds its own
        // dashboard, and workOption opens the timetable as the teacher.
        List<Intent> lists = Arrays.asList(dashboard(R.id.btnPendingWork), dashboard(R.id.btnStudentWork),
                dashboard(R.id.btnStudentNotices), workOption(), started(students, FragmentHolderActivity.class));
        SessionUtils.setValue(app, "UserType", "1"); // an admin's work option opens the class's works at once
        for (Intent list : lists) {
            // The test has no assert of its own and passes when these calls return without
            // throwing.
            TestServer.leftBeforeTheAnswer(list);
        }
    }

    @Test
    public void withoutANetworkOrForAStudentNotFoundTheListsSaySo() throws Exception {
        // With student 101 gone, the student's works and notices screens toast instead of listing.
        server.getStore().getAsJsonArray("Students").remove(0); // 101, the dashboard's
        fromDashboard(R.id.btnStudentWork);
        assertEquals("Student not found.", ShadowToast.getTextOfLatestToast());
        fromDashboard(R.id.btnStudentNotices);
        assertEquals("Student not found.", ShadowToast.getTextOfLatestToast());

        // With no active network, each screen is built with buildActivity rather than open, so
        // nothing waits on the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[] {R.id.btnStudentWork, R.id.btnPendingWork}) {
            // Clears earlier toasts so the text read is the one this screen showed.
            ShadowToast.reset();
            Robolectric.buildActivity(FragmentHolderActivity.class, dashboard(button)).setup();
            assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        }
    }
}
