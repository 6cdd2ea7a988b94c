/*
 * Tests the notices screen in its teacher, admin and parent modes against the test server, with a
 * session range set before each test. Helpers open activities and drain the main looper, reach
 * screens from the dashboard, move the timetable to November 3, 2026, and open the period's notice
 * option. Other helpers lay out a RecyclerView to read row texts, tell which fragment is resumed,
 * and delete a notice through the details screen. Notices added to the store are deep copies of
 * the second seed notice with a new id, title and selected date. Results from child screens are
 * never delivered on their own; each test passes them back with receiveResult.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.Fragment.NewNoticeFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.AppUtils;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The notice tabs from the timetable and a parent's notices from a student's records. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTabActivityTest {

    private SchoolServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The range spans April 2026 to March 2027, which covers the November and December 2026
        // dates used below.
        SessionUtils.setValue(app, "SessionStart", "2026-04-01");
        SessionUtils.setValue(app, "SessionEnd", "2027-03-31");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so posted UI work and dialog or fragment
        // transactions are done before the test looks at views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the dashboard, taps the button, and builds whatever activity the tap started, typed as
     * screen.
     */
    private <T extends Activity> T fromDashboard(int button, Class<T> screen) throws Exception {
        DashboardActivity dashboard = open(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        dashboard.findViewById(button).performClick();
        return open(screen, shadowOf(dashboard).getNextStartedActivity());
    }

    /** The timetable on Tue Nov 03, 2026, when the teacher has one period, in 5-A. */
    private static TimeTableActivity onNov3(TimeTableActivity activity) throws Exception {
        // The timetable's first load must finish before the date changes, or its answer could
        // overwrite the November 3 rows.
        TestServer.awaitLoaded();
        activity.findViewById(R.id.txtDate).performClick();
        idle();
        // The date picker is a fragment found by the tag "date_dialog"; selecting the day alone
        // does not apply it, so the OK button is tapped as well.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("date_dialog");
        picker.onDayOfMonthSelected(2026, Calendar.NOVEMBER, 3);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        // The returned texts are ignored; the call only lays out the list so that its period rows
        // exist as children.
        titles(activity.findViewById(R.id.recyclerView), R.id.txtSubject);
        return activity;
    }

    /** The notices screen that the period's notice option opens. */
    private static NoticeTabActivity noticeOption(TimeTableActivity timetable) throws Exception {
        // Only the first period row is used, and its menu opens a list dialog whose item at
        // position 2 is clicked.
        View period = ((RecyclerView) timetable.findViewById(R.id.recyclerView)).getChildAt(0);
        period.findViewById(R.id.img_menu).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // Notice
        return open(NoticeTabActivity.class, shadowOf(timetable).getNextStartedActivity());
    }

    /** The texts of the view id in the list's rows, after a layout. */
    private static List<String> titles(RecyclerView list, int id) {
        // A RecyclerView creates children only after measure and layout; a 4000 px tall layout
        // binds many rows at once, so the child count is the rows shown, not the adapter's count.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static RecyclerView notices(Activity activity) {
        return activity.findViewById(R.id.recyclerPreviousWork);
    }

    private static List<String> titles(Activity activity) {
        return titles(notices(activity), R.id.txtTitle);
    }

    /**
     * A fragment counts only when it is resumed, so one still held by the manager but not resumed
     * does not match.
     */
    private static boolean shows(FragmentActivity host, Class<? extends Fragment> fragment) {
        for (Fragment shown : host.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(shown) && shown.isResumed()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row, deletes its notice in the details screen and hands the details' result back. */
    private static void deleteInDetails(Activity host, int row) throws Exception {
        // The row tap starts the details screen for result; in details, menu item 1 deletes, and
        // the platform AlertDialog's positive button confirms.
        notices(host).getChildAt(row).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        ViewDetailsActivity details = open(ViewDetailsActivity.class, opened.intent);
        shadowOf(details).clickMenuItem(1); // delete
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(details::isFinishing);
        // The host reloads only when it gets the details' result, which is why it is handed back
        // after the details finish.
        shadowOf(host).receiveResult(opened.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    private JsonObject notice(int id, String title, String created) {
        // deepCopy leaves the seed row untouched, and the copy keeps every field of that row
        // except the id, title and SelectedDate set here.
        JsonObject notice = server.getStore().getAsJsonArray("Notices").get(1).getAsJsonObject().deepCopy();
        notice.addProperty("NoticeId", id);
        notice.addProperty("Title", title);
        notice.addProperty("SelectedDate", created);
        server.getStore().getAsJsonArray("Notices").add(notice);
        return notice;
    }

    @Test
    public void aTeachersNoticeOptionOffersCreateAndPreviousWhichPagesTheClassesNotices() throws Exception {
        // Twenty reminders dated 11/01 to 11/20/2026 give the class more notices than the first
        // page of 20 holds.
        for (int i = 1; i <= 20; i++) {
            notice(100 + i, "Reminder " + i, String.format("11/%02d/2026", i));
        }
        // The copies were made from this same row before Date is removed here, so they keep their
        // Date.
        JsonObject fair = server.getStore().getAsJsonArray("Notices").get(1).getAsJsonObject();
        fair.remove("Date"); // no date, and created with its time
        fair.addProperty("SelectedDate", "12/13/2026 08:00:00");
        NoticeTabActivity activity = noticeOption(onNov3(fromDashboard(R.id.btnTimetable, TimeTableActivity.class)));
        assertEquals("Announcements - 5-A", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Create", tabs.getTabAt(0).getText());
        assertTrue(shows(activity, NewNoticeFragment.class));

        tabs.getTabAt(1).select(); // Previous
        TestServer.awaitLoaded();
        assertTrue(shows(activity, PreviousNoticeFragment.class));
        // The first page holds 20 rows; after the next page loads, the count reaches 22.
        assertEquals(20, notices(activity).getAdapter().getItemCount());
        // "Bring a potted plant" and "Science fair" come before the latest reminder, Reminder 20.
        assertEquals(Arrays.asList("Bring a potted plant", "Science fair", "Reminder 20"), titles(activity).subList(0, 3));
        // In the teacher's mode the toolbar has no item 2, the add item.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(2));

        notices(activity).getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first row starts details with work id 3, a DATE of "Dec 18, 2026" and a
        // SELECTED_DATE of "Dec 14, 2026".
        assertEquals(3, details.getIntExtra("BraviBex.intent.extra.WORK_ID", 0));
        assertEquals("Dec 18, 2026", details.getStringExtra("BraviBex.intent.extra.DATE"));
        assertEquals("Dec 14, 2026", details.getStringExtra("BraviBex.intent.extra.SELECTED_DATE"));
        notices(activity).getChildAt(1).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        // With its Date removed, the Science fair row passes no DATE, and SELECTED_DATE keeps only
        // the day of "12/13/2026 08:00:00".
        assertNull(details.getStringExtra("BraviBex.intent.extra.DATE"));
        assertEquals("Dec 13, 2026", details.getStringExtra("BraviBex.intent.extra.SELECTED_DATE"));

        // Shrinking the list to 400 px lets a scroll reach its end, which is what asks for the
        // next page.
        notices(activity).layout(0, 0, 480, 400); // the next page comes near the end
        String token = SessionUtils.getValue(app, SessionUtils.TOKEN);
        // An expired token makes the page request fail with the server's "Invalid token." toast;
        // the real token is restored afterwards.
        SessionUtils.setValue(app, SessionUtils.TOKEN, "expired");
        notices(activity).scrollBy(0, 4000);
        TestServer.awaitLoaded();
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());
        SessionUtils.setValue(app, SessionUtils.TOKEN, token);
        WorkListsTest.drag(notices(activity), -300); // back a little, then on: the page comes now
        notices(activity).scrollBy(0, 4000);
        TestServer.awaitLoaded();
        // The second page brings the two notices left, so the count goes from 20 to 22.
        assertEquals(22, notices(activity).getAdapter().getItemCount());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdminSeesATeachersClassNoticesWithAddAndLegendElseOwnNoticesReloadedAfterADelete() throws Exception {
        // UserType and UserRole "1" put the notices screen into its admin layout.
        SessionUtils.setValue(app, "UserType", "1");
        SessionUtils.setValue(app, "UserRole", "1");
        // as the timetables' test opens an admin's: no screen names the teacher yet
        TimeTableActivity timetable = onNov3(open(TimeTableActivity.class,
                new Intent(app, TimeTableActivity.class).putExtra("BraviBex.intent.extra.TEACHER_ID", 11)));
        NoticeTabActivity activity = noticeOption(timetable);
        TestServer.awaitLoaded();
        // In admin mode the tabs are hidden and only the previous list shows, holding 5-A's two
        // notices.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(Arrays.asList("Bring a potted plant", "Science fair"), titles(activity));

        shadowOf(activity).clickMenuItem(1);
        idle();
        Dialog legend = ShadowDialog.getLatestDialog();
        // Menu item 1 opens a legend dialog whose option text is "Save to Calender", spelled as
        // the screen shows it.
        assertEquals("Save to Calender", ((TextView) legend.findViewById(R.id.txtOption)).getText().toString());
        legend.dismiss();

        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(2));
        shadowOf(activity).clickMenuItem(2);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // The add intent carries teacher class 9 and class 5 to the holder.
        assertEquals(9, add.intent.getIntExtra("BraviBex.intent.extra.TEACHER_CLASS_ID", 0));
        assertEquals(5, add.intent.getIntExtra("BraviBex.intent.extra.CLASS_ID", 0));
        FragmentHolderActivity holder = open(FragmentHolderActivity.class, add.intent);
        assertEquals("Notice - 5-A", holder.getSupportActionBar().getTitle());
        assertTrue(shows(holder, NewNoticeFragment.class));
        // The notice is stored while the form is open, so it can only appear through a reload.
        notice(5, "Sports day", "12/15/2026");
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_CANCELED, null); // backed out
        idle();
        // A cancelled result with no data does not reload, so the list still has 2 rows.
        assertEquals(2, titles(activity).size());
        shadowOf(activity).clickMenuItem(2);
        add = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK with EXTRA_REFRESH reloads the list, and "Sports day" now comes first.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra(AppUtils.EXTRA_REFRESH, true));
        TestServer.awaitLoaded();
        assertEquals(Arrays.asList("Sports day", "Bring a potted plant", "Science fair"), titles(activity));

        // the row's notice button passes no admin source: the admin's own notices
        View period = ((RecyclerView) timetable.findViewById(R.id.recyclerView)).getChildAt(0);
        period.findViewById(R.id.btn_notice).performClick();
        activity = open(NoticeTabActivity.class, shadowOf(timetable).getNextStartedActivity());
        TestServer.awaitLoaded();
        // Opened this way, the admin's own notices also include "Winter break".
        assertEquals(Arrays.asList("Sports day", "Bring a potted plant", "Science fair", "Winter break"), titles(activity));
        // Deleting row 1, "Bring a potted plant", reloads the list without it.
        deleteInDetails(activity, 1);
        TestServer.awaitLoaded();
        assertEquals(Arrays.asList("Sports day", "Science fair", "Winter break"), titles(activity));
    }

    @Test
    public void opensWithoutExtrasForATeacherAndForAnAdmin() throws Exception {
        NoticeTabActivity activity = open(NoticeTabActivity.class, new Intent(app, NoticeTabActivity.class)); // no screen sends none
        assertEquals("Announcements", activity.getSupportActionBar().getTitle());
        assertTrue(shows(activity, NewNoticeFragment.class));

        // Setting UserRole to "1" here is enough for the admin layout: tabs gone and the previous
        // list shown.
        SessionUtils.setValue(app, "UserRole", "1");
        activity = open(NoticeTabActivity.class, new Intent(app, NoticeTabActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());
        assertTrue(shows(activity, PreviousNoticeFragment.class));
    }

    /** The notices button of Aarav Shah's row in the student search. */
    private Intent parentsNotices() throws Exception {
        // The search reaches the student by typing "aarav" and firing the IME search action. It
        // then lays out the results and taps the first row's notices button.
        SearchStudentActivity search = fromDashboard(R.id.btnSearchStudent, SearchStudentActivity.class);
        TextView box = search.findViewById(R.id.edtSearch);
        box.setText("aarav");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        TestServer.awaitLoaded();
        RecyclerView found = search.findViewById(R.id.recyclerSearchStudent);
        titles(found, R.id.txtName);
        found.getChildAt(0).findViewById(R.id.btn_notice).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void aStudentsRecordsShowItsParentsNoticesElseNoneTheServersMessageOrNoNetwork() throws Exception {
        Intent intent = parentsNotices();
        FragmentHolderActivity holder = open(FragmentHolderActivity.class, intent);
        TestServer.awaitLoaded();
        // In the parent's mode the holder's title names the student rather than a class.
        assertEquals("Notice - Aarav Shah", holder.getSupportActionBar().getTitle());
        // to the student, to the class, to the school
        assertEquals(Arrays.asList("Bring a potted plant", "Science fair", "Winter break"), titles(holder));

        // an admin deletes one of them: the parent's notices load again, not the admin's own
        SessionUtils.setValue(app, "UserType", "1");
        server.getStore().getAsJsonArray("Notices").get(3).getAsJsonObject().addProperty("CreatedBy", 11);
        deleteInDetails(holder, 2);
        TestServer.awaitLoaded();
        // After the delete and its result, the parent's list reloads and keeps the other two
        // notices.
        assertEquals(Arrays.asList("Bring a potted plant", "Science fair"), titles(holder));

        // Replacing Notices with an empty array makes the server answer "Notice not found.", which
        // the holder shows in its empty view rather than as a toast.
        server.getStore().add("Notices", new JsonArray());
        holder = open(FragmentHolderActivity.class, intent);
        TestServer.awaitLoaded();
        assertEquals(View.VISIBLE, holder.findViewById(R.id.relative_no_record).getVisibility());
        assertEquals("Notice not found.", ((TextView) holder.findViewById(R.id.empty_text)).getText().toString());

        SessionUtils.setValue(app, SessionUtils.TOKEN, "expired");
        open(FragmentHolderActivity.class, intent);
        TestServer.awaitLoaded();
        // An expired token gives the server's message as a toast instead.
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(FragmentHolderActivity.class, intent);
        // With no network, the no_network toast shows as the holder opens, without waiting for the
        // server.
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aParentsNoticesLeftBeforeTheirAnswerLandsCloseQuietly() throws Exception {
        // Hands the parent's notices intent to the shared TestServer helper for the case where the
        // screen is left before the server answers.
        TestServer.leftBeforeTheAnswer(parentsNotices());
    }
}
