/*
 * Robolectric tests drive the student search screen from the dashboard against a local TestServer,
 * and also hold the static helpers that StudentListFragmentTest imports. Each test starts a fresh
 * server, opens screens through Robolectric, and waits on TestServer.awaitLoaded before reading
 * any list. The helpers work off Robolectric's queue of started intents: `started` and
 * `assertCalls` each take the next intent from it. Every tap must therefore be checked in the
 * order it happened, or later checks read the wrong intent. `names` must run before any
 * `getChildAt`, because a RecyclerView has no child rows until it is laid out.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchStudentActivityTest {

    /**
     * Prefix for most intent extra keys; `started` adds it to each key unless the key already
     * begins with "extra_", so "name" is looked up as "BraviBex.intent.extra.name" while
     * "extra_activity_from" is used as written.
     */
    static final String X = "BraviBex.intent.extra.";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps store edits, such as added students or changed ContactNo
        // values, from carrying into other tests.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ----- helpers shared with StudentListFragmentTest

    /** The names that the list's rows show, after a layout. */
    static List<String> names(RecyclerView list) {
        // A RecyclerView only creates row views during layout; the 480×1600 bounds mean only rows
        // that fit in that height are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** The screen the last tap started; the extras are key (after "BraviBex.intent.extra.") and value pairs. */
    static Intent started(Activity from, Class<? extends Activity> screen, Object... extras) {
        // Taking the intent removes it from the queue; if no screen was started, the result is
        // null and the next line throws rather than failing an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras come in key/value pairs, so an odd count throws at `extras[i + 1]`. Values are
        // compared with equals, so Integer 101 and String "101" differ and each check must use the
        // type the screen puts.
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            assertEquals(key, extras[i + 1], intent.getExtras().get(key.startsWith("extra_") ? key : X + key));
        }
        return intent;
    }

    /** Opens the holder with the intent and checks that it shows the fragment. */
    static void assertHosts(Intent intent, Class<? extends Fragment> fragment) {
        // setup() runs create, start and resume, as a real launch would.
        FragmentActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // Idling the main looper lets pending fragment transactions commit before the fragments
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : holder.getSupportFragmentManager().getFragments()) {
            // The fragment must be resumed, not just added, to count as shown.
            if (fragment.isInstance(shown) && shown.isResumed()) {
                return;
            }
        }
        throw new AssertionError("the holder does not show " + fragment.getSimpleName());
    }

    /** Taps the row's dot and picks the numbered item of its popup. */
    static void dot(View row, int item) {
        row.findViewById(R.id.btn_dot).performClick();
        // The dot's click shows a popup, and Robolectric keeps the most recent one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item found by id, so `item` is a menu item id;
        // an id absent from the menu gives a null item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Grants the permission just requested; the snackbar then shows. */
    static void answerPermission(Activity activity) {
        // Robolectric records a permission request as a started intent with this action. Consuming
        // it here lets the following getNextStartedActivity return the call intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Feeding back a grant makes the activity continue as though the user had allowed the
        // call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Advancing the clock by one second runs the delayed work that follows the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void assertCalls(Activity activity, String number) {
        // The call must be the next intent in the queue, so any unchecked intent started before it
        // would make this fail.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    /** Opens the profile that a row's tap started: the student's name, class, admission and roll numbers, parent and contact. */
    static void assertProfile(Intent intent, String... texts) throws Exception {
        ProfileActivityNew profile = Robolectric.buildActivity(ProfileActivityNew.class, intent).setup().get();
        // The ids are read in the same order as `texts`; passing fewer than six texts throws an
        // index error.
        int[] ids = {R.id.txtName, R.id.txtClassName, R.id.txtAdmissionNo, R.id.txtRollNo, R.id.txtParent, R.id.txtContactNo};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) profile.findViewById(ids[i])).getText().toString());
        }
        // The photo loads asynchronously, so the check waits until the ImageView has a drawable
        // instead of reading it once.
        TestServer.await(() -> ((ImageView) profile.findViewById(R.id.imgProfile)).getDrawable() != null);
    }

    static void grantCallPermission() {
        // Granting the permission up front skips the request flow, so a call intent is started at
        // once with nothing for answerPermission to consume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    // ----- the search

    private static SearchStudentActivity openFromDashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnSearchStudent).performClick();
        // Robolectric records the started intent but does not launch it, so the search screen is
        // built from the intent the dashboard produced.
        return Robolectric.buildActivity(SearchStudentActivity.class, started(dashboard, SearchStudentActivity.class)).setup().get();
    }

    private static void search(SearchStudentActivity activity, String text) {
        EditText box = activity.findViewById(R.id.edtSearch);
        box.setText(text);
        // Sends the keyboard's search action, which runs the search as pressing search on the
        // keyboard would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerSearchStudent);
    }

    /** The search from the dashboard once the students found by text are shown. */
    private static SearchStudentActivity found(String text) throws Exception {
        SearchStudentActivity activity = openFromDashboard();
        search(activity, text);
        // Waits for the server's answer, and names() then lays the list out so that getChildAt
        // works for the caller.
        TestServer.awaitLoaded();
        names(list(activity));
        return activity;
    }

    /** The screen that the dot menu's item starts on the first student found by text. */
    static Intent fromDot(String text, int item, Class<? extends Activity> screen) throws Exception {
        SearchStudentActivity activity = found(text);
        // The first laid-out row is the first student found.
        dot(list(activity).getChildAt(0), item);
        return started(activity, screen);
    }

    @Test
    public void searchesByNameAmongTheTeachersClassesAndTheCrossClears() throws Exception {
        SearchStudentActivity activity = openFromDashboard();
        search(activity, "A"); // Meera Nair (6-A) matches too, but teacher 11 teaches 5-A alone
        TestServer.awaitLoaded();
        // Only students of class 5-A come back, in this order; the row also shows the class name.
        assertEquals(List.of("Aarav Shah", "Diya Patel", "Kabir Joshi"), names(list(activity)));
        assertEquals("5-A", ((TextView) list(activity).getChildAt(0).findViewById(R.id.txtClassName)).getText().toString());

        // The clear icon shows once the box has text; clicking it empties the box and hides the
        // icon.
        View cross = activity.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.edtSearch)).getText().toString());
        assertEquals(View.GONE, cross.getVisibility());
    }

    @Test
    public void aNameInTheExtrasSearchesAtOnce() throws Exception {
        // The name comes lowercase through the extra; finding "Kabir Joshi" shows the match
        // ignores case and needs no typing.
        SearchStudentActivity activity = Robolectric.buildActivity(SearchStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchStudentActivity.class).putExtra(X + "name", "kabir")).setup().get();
        TestServer.awaitLoaded();
        assertEquals(List.of("Kabir Joshi"), names(list(activity)));
    }

    @Test
    public void refusesAnEmptyBoxAndShowsNoRecordTheServersMessageAndNoNetwork() throws Exception {
        SearchStudentActivity activity = openFromDashboard();
        // An empty box is refused with a toast before any request, so no wait is needed.
        search(activity, "");
        assertEquals("Please enter name to search.", ShadowToast.getTextOfLatestToast());

        search(activity, "Meera");
        TestServer.awaitLoaded();
        // Meera Nair matches by name but is outside the teacher's class, so the server returns
        // nothing and the no-record view shows.
        assertEquals("No record found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());

        // An expired token makes the server answer with its own message, which is shown as the
        // toast.
        SessionUtils.setValue(activity, SessionUtils.TOKEN, "expired");
        search(activity, "Diya");
        TestServer.awaitLoaded();
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        // With no active network the check fails before any request is sent, so the toast is read
        // at once without waiting.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(activity, "Diya");
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    // ----- a student's records from a found row

    @Test
    public void opensTheStudentsRecordsAndProfileFromItsRow() throws Exception {
        SearchStudentActivity activity = found("aarav");
        View row = list(activity).getChildAt(0);

        row.findViewById(R.id.btn_homework).performClick();
        // The homework tag comes from the fragment's TAG constant, while the notice tag is a plain
        // string. STUDENT_ID is an int here but a String for the warning card, and PARENT_ID is a
        // String.
        assertHosts(started(activity, FragmentHolderActivity.class, "frag_tag", PreviousHomeworkFragment.TAG,
                "STUDENT_ID", 101, "name", "Aarav Shah", "extra_activity_from", "Admin Student List"), PreviousHomeworkFragment.class);
        row.findViewById(R.id.btn_notice).performClick();
        assertHosts(started(activity, FragmentHolderActivity.class, "frag_tag", "PreviousNoticeFragment",
                "PARENT_ID", "201", "name", "Aarav Shah"), PreviousNoticeFragment.class);
        row.findViewById(R.id.btn_attandance).performClick();
        started(activity, FragmentHolderActivity.class, "frag_tag", "AttendanceReport", "STUDENT_ID", 101,
                "name", "Aarav Shah", "extra_activity_from", "Admin Student List");

        dot(row, 1);
        started(activity, PerformanceActivity.class, "STUDENT_ID", 101, "CLASS_ID", 5, "CLASS_NAME", "Aarav Shah",
                "extra_activity_from", "ParentPerformance");
        dot(row, 2);
        started(activity, GalleryActivity.class, "extra_activity_from", "GalleryAdmin", "extra_entity_for", "Student",
                "ID", 101, "name", "Aarav Shah");
        dot(row, 3);
        started(activity, FragmentHolderActivity.class, "frag_tag", PreviousWarningCardFragment.TAG,
                "STUDENT_ID", "101", "CALL_FROM", "Dashboard");
        dot(row, 4);
        started(activity, LeaveApplicationsActivity.class, "STUDENT_ID", 101, "CALL_FROM", "StudentLeaves");
        dot(row, 5); // the settings' IsEasyFee is false
        started(activity, FeeDetailsActivity.class, "Student Admission Code", "GVS-101");

        row.performClick();
        // A row tap starts the profile for a result with request code 200, so it sits in the
        // for-result queue rather than the plain one.
        ShadowActivity.IntentForResult profile = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, profile.requestCode);
        assertEquals(ProfileActivityNew.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(101, profile.intent.getIntExtra(X + "STUDENT_ID", 0));
        assertProfile(profile.intent, "Aarav Shah", "Class: 5-A", "Admission No: GVS-101", "Roll No: 3", "Parent: 201", "Contact: 9876500101");

        // the profile returns RESULT_OK: the search runs again and finds the new student
        server.getStore().getAsJsonArray("Students").add(JsonParser.parseString(
                "{\"StudentId\": 105, \"Name\": \"Aarav Kumar\", \"ClassId\": 5, \"RollNo\": 4, \"ParentId\": \"205\"}"));
        // Returning RESULT_OK makes the screen search "aarav" again, and student 105 added to the
        // store now shows second.
        shadowOf(activity).receiveResult(profile.intent, Activity.RESULT_OK, null);
        TestServer.awaitLoaded();
        assertEquals(List.of("Aarav Shah", "Aarav Kumar"), names(list(activity)));
    }

    @Test
    public void callsTheFirstContactNumberOnceThePermissionIsGranted() throws Exception {
        // Store entry 1 is Diya Patel; giving her two comma-separated numbers checks that only the
        // first is dialled.
        server.getStore().getAsJsonArray("Students").get(1).getAsJsonObject().addProperty("ContactNo", "9822001302,9822001399");
        SearchStudentActivity activity = found("Diya");
        View row = list(activity).getChildAt(0);

        row.findViewById(R.id.txt_contactNumber).performClick(); // through AppUtils.dialPhone
        // The permission has not been granted yet, so the tap first requests it.
        answerPermission(activity);
        assertCalls(activity, "9822001302");

        // Granted up front, so the menu's call starts directly with no request to answer.
        grantCallPermission();
        dot(row, 6); // through callStudent
        assertCalls(activity, "9822001302");
    }
}
