/*
 * Robolectric tests cover the class student list, opened from the dashboard through the class
 * chooser into FragmentHolderActivity, using helpers imported from SearchStudentActivityTest.
 * `openClass` walks that whole path and waits for the list. `sortBy` opens the sort dialog from
 * the floating button and picks a choice, idling the looper around it so the dialog and its result
 * are handled. The tests cover name filtering, sorting, every row action, the leave feature being
 * switched off, server and network errors, leaving before an answer arrives, and the info legend
 * menu. Each test gets a fresh server.
 */
package com.bravibex.ui;

import static com.bravibex.ui.SearchStudentActivityTest.X;
import static com.bravibex.ui.SearchStudentActivityTest.answerPermission;
import static com.bravibex.ui.SearchStudentActivityTest.assertCalls;
import static com.bravibex.ui.SearchStudentActivityTest.assertProfile;
import static com.bravibex.ui.SearchStudentActivityTest.dot;
import static com.bravibex.ui.SearchStudentActivityTest.names;
import static com.bravibex.ui.SearchStudentActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.ui.widget.InfoDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudentListFragmentTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server each test keeps added students, changed contacts and settings changes
        // from leaking between tests.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Dashboard "Students of a Class", then the class in the chooser's row. */
    private FragmentHolderActivity openClass(int row) throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnClassStudents).performClick();
        ClassListActivity chooser = Robolectric.buildActivity(ClassListActivity.class,
                started(dashboard, ClassListActivity.class)).setup().get();
        TestServer.awaitLoaded();
        ListView classes = chooser.findViewById(R.id.listClasses);
        // performItemClick needs a row view, so one is built from the adapter; the row index is
        // passed as both position and id.
        classes.performItemClick(classes.getAdapter().getView(row, null, classes), row, row);
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class,
                started(chooser, FragmentHolderActivity.class, "frag_tag", "StudentListFragment")).setup().get();
        // Waits for the class's students to load before the list is read.
        TestServer.awaitLoaded();
        return holder;
    }

    private static RecyclerView list(Activity holder) {
        return holder.findViewById(R.id.recyclerPreviousWork);
    }

    private static View empty(Activity holder) {
        // The empty view shows only when the filter leaves no rows.
        return holder.findViewById(android.R.id.empty);
    }

    private static void sortBy(Activity holder, int choice) {
        holder.findViewById(R.id.fab).performClick();
        // Idling lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The sort choices are the list of the most recent dialog, which must be an AlertDialog.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        // Idling again lets the picked choice take effect, whether a local sort or a new request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheClassByRollNumberFiltersByNameAndSorts() throws Exception {
        FragmentHolderActivity holder = openClass(0);
        // The title joins "Students - " with the class name.
        assertEquals("Students - 5-A", holder.getSupportActionBar().getTitle());
        // Roll order: Diya is roll 1 and Aarav roll 3, with Kabir between them.
        assertEquals(List.of("Diya Patel", "Kabir Joshi", "Aarav Shah"), names(list(holder)));

        EditText search = holder.findViewById(R.id.edtSearch);
        // Filtering is local and case-insensitive, so no wait is needed; "KA" keeps only Kabir
        // Joshi.
        search.setText("KA");
        assertEquals(List.of("Kabir Joshi"), names(list(holder)));
        search.setText("zz");
        assertEquals(View.VISIBLE, empty(holder).getVisibility());
        // Clearing the box restores all three rows and hides the empty view.
        search.setText("");
        assertEquals(View.GONE, empty(holder).getVisibility());
        assertEquals(3, names(list(holder)).size());

        sortBy(holder, 1); // by name, here
        assertEquals(List.of("Aarav Shah", "Diya Patel", "Kabir Joshi"), names(list(holder)));
        sortBy(holder, 0); // by roll number, from the server
        TestServer.awaitLoaded();
        assertEquals(List.of("Diya Patel", "Kabir Joshi", "Aarav Shah"), names(list(holder)));
    }

    @Test
    public void theRowsOpenTheStudentsRecordsProfileOutpassAndCall() throws Exception {
        // Store entry 1 is Diya Patel, the first row in roll order.
        server.getStore().getAsJsonArray("Students").get(1).getAsJsonObject().addProperty("ContactNo", "9822001302,9822001399");
        FragmentHolderActivity holder = openClass(0);
        View row = list(holder).getChildAt(0); // Diya Patel, 102

        row.findViewById(R.id.btn_homework).performClick();
        started(holder, FragmentHolderActivity.class, "frag_tag", PreviousHomeworkFragment.TAG,
                "STUDENT_ID", 102, "name", "Diya Patel", "extra_activity_from", "Admin Student List");
        row.findViewById(R.id.btn_notice).performClick();
        started(holder, FragmentHolderActivity.class, "frag_tag", "PreviousNoticeFragment",
                "PARENT_ID", "202", "name", "Diya Patel");
        row.findViewById(R.id.btn_attandance).performClick();
        started(holder, FragmentHolderActivity.class, "frag_tag", "AttendanceReport", "STUDENT_ID", 102,
                "name", "Diya Patel", "extra_activity_from", "Admin Student List");

        dot(row, 1);
        started(holder, PerformanceActivity.class, "STUDENT_ID", 102, "CLASS_ID", 5, "CLASS_NAME", "Diya Patel",
                "extra_activity_from", "ParentPerformance");
        dot(row, 2);
        started(holder, GalleryActivity.class, "extra_activity_from", "GalleryAdmin", "extra_entity_for", "Student",
                "ID", 102, "name", "Diya Patel");
        dot(row, 3);
        started(holder, FragmentHolderActivity.class, "frag_tag", PreviousWarningCardFragment.TAG,
                "STUDENT_ID", "102", "CALL_FROM", "Dashboard");
        dot(row, 4);
        started(holder, LeaveApplicationsActivity.class, "STUDENT_ID", 102, "CALL_FROM", "StudentLeaves");
        dot(row, 5);
        started(holder, FeeDetailsActivity.class, "Student Admission Code", "GVS-102");
        // The outpass item is checked only in this list.
        dot(row, 7);
        started(holder, OutpassActivity.class, "STUDENT_ID", "102", "CALL_FROM", "Student");

        // Here the phone icon starts the call, where the search screen uses the contact number
        // text.
        row.findViewById(R.id.imgPhone).performClick();
        answerPermission(holder);
        assertCalls(holder, "9822001302"); // the first of the two

        row.performClick();
        ShadowActivity.IntentForResult profile = shadowOf(holder).getNextStartedActivityForResult();
        assertEquals(ProfileActivityNew.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(102, profile.intent.getIntExtra(X + "STUDENT_ID", 0));
        assertEquals(5, profile.intent.getIntExtra(X + "CLASS_ID", 0));
        // The profile shows the whole contact string, while the call above dialled only the first
        // number.
        assertProfile(profile.intent, "Diya Patel", "Class: 5-A", "Admission No: GVS-102", "Roll No: 1", "Parent: 202", "Contact: 9822001302,9822001399");

        // the profile returns RESULT_OK: the list is loaded again, with the class's new student
        server.getStore().getAsJsonArray("Students").add(JsonParser.parseString(
                "{\"StudentId\": 105, \"Name\": \"Ishaan Rao\", \"ClassId\": 5, \"RollNo\": 4, \"ParentId\": \"205\"}"));
        // RESULT_OK reloads the class, and Ishaan Rao, roll 4, comes last in roll order.
        shadowOf(holder).receiveResult(profile.intent, Activity.RESULT_OK, null);
        TestServer.awaitLoaded();
        assertEquals(List.of("Diya Patel", "Kabir Joshi", "Aarav Shah", "Ishaan Rao"), names(list(holder)));
    }

    @Test
    public void leaveOffTheServersMessageAndNoNetwork() throws Exception {
        // The setting must be written before the class opens.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "IsLeaveEnabled", "false");
        // The chooser's second class holds only Meera Nair.
        FragmentHolderActivity holder = openClass(1);
        assertEquals(List.of("Meera Nair"), names(list(holder)));
        dot(list(holder).getChildAt(0), 4);
        // With leave turned off, the menu item only shows a toast and starts nothing.
        assertEquals(holder.getString(R.string.this_feature_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(holder).getNextStartedActivity());

        SessionUtils.setValue(holder, SessionUtils.TOKEN, "expired");
        // Sorting by roll number asks the server again, so the expired token yields the server's
        // message; a name sort would stay local.
        sortBy(holder, 0);
        TestServer.awaitLoaded();
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) holder.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no network the request is refused at once with a toast, so there is nothing to wait
        // for.
        sortBy(holder, 0);
        assertEquals(holder.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNameSortBeforeTheListCameAndLeavingBeforeTheAnswer() throws Exception {
        // Reuses the intent from a real open, so the rebuilt holder asks for the same class.
        Intent intent = openClass(0).getIntent();
        server.stop();
        ServerSocket silent = TestServer.silentServer();
        // The holder is rebuilt against a socket from TestServer.silentServer, so its list request
        // is still waiting for an answer.
        ActivityController<FragmentHolderActivity> holder = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
        sortBy(holder.get(), 1); // by name, with no list yet: nothing to sort
        // The screen is torn down while that request is pending.
        holder.pause().stop().destroy();
        // Closing the socket makes the pending request fail, and the wait below shows that failure
        // is delivered after the screen is destroyed.
        silent.close();
        TestServer.awaitAnswerPosted(); // the failure lands after the screen has gone
    }

    @Test
    public void theInfoLegendIsForUserType1() throws Exception {
        Menu menu = ((Toolbar) openClass(0).findViewById(R.id.toolbar)).getMenu();
        // Without UserType "1" the toolbar has no item with id 1.
        assertNull(menu.findItem(1));

        // The user type must be set before the class is opened again, since the menu is built when
        // the screen opens.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "1");
        FragmentHolderActivity holder = openClass(0);
        menu = ((Toolbar) holder.findViewById(R.id.toolbar)).getMenu();
        // Triggers menu item 1 as a tap would; idling then lets the InfoDialog fragment be added.
        menu.performIdentifierAction(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : holder.getSupportFragmentManager().getFragments()) {
            if (shown instanceof InfoDialog) {
                // The legend must hold exactly two entries.
                assertEquals(2, ((ViewGroup) ((InfoDialog) shown).getDialog().findViewById(R.id.layoutInfo)).getChildCount());
                return;
            }
        }
        throw new AssertionError("the info legend is not shown");
    }
}
