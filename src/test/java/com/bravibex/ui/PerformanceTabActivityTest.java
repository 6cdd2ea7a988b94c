/*
 * Robolectric tests for the results screen, which has a table tab (TestSubjectDetailFragment) and
 * a chart tab (CopyOfTestDetailFragment). It is opened for a whole class from the teacher
 * timetable's period option, or for one student from the performance screen. Tests that are not
 * finalized open AddTestActivity for a result, and finalized ones open TestDetailActivity. A saved
 * form hands RESULT_OK back through save(), and the screen then reloads both tabs. Further tests
 * cover the Term type, a parent session, form validation and server messages. Many helpers are
 * package-visible and shared with PerformanceActivityTest.
 */
package com.bravibex.ui;

import static com.bravibex.ui.PerformanceActivityTest.firstSubject;
import static com.bravibex.ui.PerformanceActivityTest.performanceOf;
import static com.bravibex.ui.TimeTableActivityTest.periodOption;
import static com.bravibex.ui.TimeTableActivityTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravibex.Fragment.CopyOfTestDetailFragment;
import com.bravibex.Fragment.TestSubjectDetailFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTabActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The class's results, as the teacher timetable's option Performance of the period opens them. */
    private static Intent fromTimetable() throws Exception {
        // The intent the timetable's option starts, taken from TimeTableActivityTest.
        return periodOption(7, PerformanceTabActivity.class);
    }

    static PerformanceTabActivity open(Intent intent) throws Exception {
        PerformanceTabActivity activity = Robolectric.buildActivity(PerformanceTabActivity.class, intent).setup().get();
        // Waits for the results request so the table and chart have data.
        TestServer.awaitLoaded();
        return activity;
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Takes the first attached fragment of the requested type and fails with a named error if
        // that tab has no fragment.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static TableLayout table(FragmentActivity activity) {
        // The table lives in the table tab's fragment view, not directly in the activity layout.
        return page(activity, TestSubjectDetailFragment.class).getView().findViewById(R.id.tableLayout1);
    }

    static TextView cell(TableLayout table, int row, int id) {
        // Row 0 is the header; test rows follow in the order the server returned them.
        return table.getChildAt(row).findViewById(id);
    }

    static String text(TableLayout table, int row, int id) {
        return cell(table, row, id).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view also reaches views that sit inside fragments.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The points of the chart tab, "x:y" each. */
    static String points(Activity activity) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting the chart tab only takes effect, and its fragment only gets a view, once the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder points = new StringBuilder();
        // Reads the entries of the chart's first data set; with no data the loop adds nothing and
        // an empty string is returned.
        for (Entry point : ((LineChart) page((FragmentActivity) activity, CopyOfTestDetailFragment.class).getView()).data.dataSets.get(0).entries) {
            points.append(points.length() > 0 ? " " : "").append(point.x).append(':').append(point.y);
        }
        return points.toString();
    }

    static MenuItem addMenuItem(Activity activity) {
        // Idling first lets the options menu be built; item 1 is the add action, and null means
        // the screen never added it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(1);
    }

    /** The test form that the add item or a row opened, once its students have come. */
    private static AddTestActivity form(IntentForResult started) throws Exception {
        // Guards that the add item or the tapped row opened the test form and not the details.
        assertEquals(AddTestActivity.class.getName(), started.intent.getComponent().getClassName());
        AddTestActivity form = Robolectric.buildActivity(AddTestActivity.class, started.intent).setup().get();
        // The form loads the class's students before its mark rows exist.
        TestServer.awaitLoaded();
        return form;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The marks of the students' rows, by roll number: Diya, Kabir, Aarav. */
    private static EditText marks(AddTestActivity form, int row) {
        // Each child of layoutMarks is one student's row, in the order the javadoc names.
        return ((ViewGroup) form.findViewById(R.id.layoutMarks)).getChildAt(row).findViewById(R.id.edtMarks);
    }

    /** Saves the form; it closes with RESULT_OK, which the results screen gets back. */
    private static void save(PerformanceTabActivity activity, IntentForResult started, AddTestActivity form) throws Exception {
        form.findViewById(R.id.btnSave).performClick();
        // Saving sends a request, and the form finishes only after the reply.
        TestServer.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The two activities were built separately, so the OK result is delivered by hand, and
        // that triggers the reload.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestServer.awaitLoaded();
    }

    private static String row(TableLayout table, int row) {
        // Joins all six cells of a class row with " | " so a whole row is compared at once.
        return String.join(" | ", text(table, row, R.id.text1), text(table, row, R.id.text2), text(table, row, R.id.text3),
                text(table, row, R.id.text4), text(table, row, R.id.text5), text(table, row, R.id.text6));
    }

    @Test
    public void aTeacherGetsTheClassResultsInBothTabsAndAnAddedTestReloads() throws Exception {
        PerformanceTabActivity activity = open(fromTimetable());
        assertEquals(4, table(activity).getChildCount()); // the header and the three class tests
        // Each point is a test's position and its class average, for example 20.5 for a test whose
        // two marks are 22 and 19.
        assertEquals("0.0:15.0 1.0:20.5 2.0:15.5", points(activity)); // the class's average marks

        assertNotNull(addMenuItem(activity));
        shadowOf(activity).clickMenuItem(1);
        IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        // The add form is started with request code 101.
        assertEquals(101, add.requestCode);
        AddTestActivity form = form(add);
        field(form, R.id.edtTitle).setText("Sound");
        pickDate(form, R.id.txtDate, "Datepickerdialog", 2026, Calendar.DECEMBER, 15);
        field(form, R.id.edtTotalMarks).setText("10");
        marks(form, 0).setText("8");
        // The middle row is left empty, so that student counts as absent.
        marks(form, 2).setText("6"); // Kabir was absent
        save(activity, add, form);
        // After the reload the table tab is selected again, although points() had moved to the
        // chart tab.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(5, table(activity).getChildCount());
        // The average is (8 + 6) / 2 = 7.00 over the two who sat; lowest 6.0, highest 8.0; the
        // bullet marks a test saved without finalizing.
        assertEquals("Dec 15, 2026 | ● Sound. | 7.00 | 10 | 6.0 | 8.0", row(table(activity), 4));
        // The new test adds a point at position 3 with its average of 7.0.
        assertEquals("0.0:15.0 1.0:20.5 2.0:15.5 3.0:7.0", points(activity));
        // 102 / 130 = 0.7846, shown as 78.5 with one decimal; before the new 6 of 10 this was 96
        // of 120, the 80.0 % of the other test.
        assertEquals("78.5 %", text(PerformanceActivityTest.subjects(performanceOf("aarav")).getChildAt(0), R.id.txtPerformance)); // 102 of 130
    }

    @Test
    public void theClassTableMarksUnfinalizedTestsAndATapOpensTheEditorOrTheDetails() throws Exception {
        PerformanceTabActivity activity = open(fromTimetable());
        TableLayout table = table(activity);
        // In the class view the third column is the average mark obtained.
        assertEquals("Avg.Marks Obt.", text(table, 0, R.id.text3));
        // Light and Shadows: Aarav was absent, so 22 and 19 make the class's marks
        assertEquals("Sep 08, 2026 | Light and Shadows. | 20.50 | 25 | 19.0 | 22.0", String.join(" | ", text(table, 2, R.id.text1),
                text(table, 2, R.id.text2), text(table, 2, R.id.text3), text(table, 2, R.id.text4), text(table, 2, R.id.text5),
                text(table, 2, R.id.text6)));
        // Magnets is neither finalized nor public
        assertEquals("● Magnets.", text(table, 3, R.id.text2));
        // An unfinalized test's date cell gets the yellow background.
        assertEquals(activity.getColor(R.color.yellow), ((ColorDrawable) cell(table, 3, R.id.text1).getBackground()).getColor());

        // The tap on an unfinalized row opens the form for editing with that test's id; a
        // finalized row opens the details instead.
        table.getChildAt(3).performClick();
        IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddTestActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("4", edit.intent.getStringExtra("BraviBex.intent.extra.TEST_ID"));
        table.getChildAt(2).performClick();
        IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TestDetailActivity.class.getName(), details.intent.getComponent().getClassName());
        TestDetailActivity test = Robolectric.buildActivity(TestDetailActivity.class, details.intent).setup().get();
        TestServer.awaitLoaded();
        assertEquals("Light and Shadows | Sep 08, 2026 | Maximum Marks: 25 | Avg.Marks Obt.: 20.50", String.join(" | ",
                text(test, R.id.txtTestName), text(test, R.id.txtTestDate), text(test, R.id.txtMaxMarks), text(test, R.id.txtAvgMarks)));
        ViewGroup rows = test.findViewById(R.id.layoutMarks);
        // Detail rows list each student's name and mark; a missed test reads Absent.
        assertEquals("Diya Patel 22.0", text(rows.getChildAt(0), R.id.txtName) + " " + text(rows.getChildAt(0), R.id.txtMarks));
        assertEquals("Absent", text(rows.getChildAt(2), R.id.txtMarks)); // Aarav
    }

    @Test
    public void anUnfinalizedTestOpensWithItsMarksAndSavesTheChanges() throws Exception {
        PerformanceTabActivity activity = open(fromTimetable());
        table(activity).getChildAt(3).performClick(); // Magnets
        IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        AddTestActivity form = form(edit);
        // The form opens filled with the test's values; the empty middle mark is an absent
        // student.
        assertEquals("Magnets | Nov 24, 2026 | 20 | 14.0 |  | 17.0", String.join(" | ", field(form, R.id.edtTitle).getText(),
                text(form, R.id.txtDate), field(form, R.id.edtTotalMarks).getText(), marks(form, 0).getText(), marks(form, 1).getText(),
                marks(form, 2).getText()));
        marks(form, 1).setText("9");
        ((CheckBox) form.findViewById(R.id.chkFinalize)).setChecked(true);
        save(activity, edit, form);
        // Now (14 + 9 + 17) / 3 = 13.33, lowest 9.0, highest 17.0, and finalizing removes the
        // bullet.
        assertEquals("Nov 24, 2026 | Magnets. | 13.33 | 20 | 9.0 | 17.0", row(table(activity), 3));
        table(activity).getChildAt(3).performClick();
        // Once finalized, the same row opens the details rather than the form.
        assertEquals(TestDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theTestFormNeedsItsFieldsAndShowsTheServersMessage() throws Exception {
        PerformanceTabActivity activity = open(fromTimetable());
        table(activity).getChildAt(1).performClick();
        // The details intent is kept so it can be rebuilt after the store is emptied.
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clickMenuItem(1);
        AddTestActivity form = form(shadowOf(activity).getNextStartedActivityForResult());
        form.findViewById(R.id.btnSave).performClick();
        // Save checks the title first, then the date, then the total, and stops at the first field
        // that is missing.
        assertEquals("Please enter test title.", ShadowToast.getTextOfLatestToast());
        field(form, R.id.edtTitle).setText("Sound");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please choose test date.", ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.txtDate, "Datepickerdialog", 2026, Calendar.DECEMBER, 15);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter total marks.", ShadowToast.getTextOfLatestToast());

        field(form, R.id.edtTotalMarks).setText("10");
        // With an empty Classes array the save request fails, and the server's message is shown.
        server.getStore().add("Classes", new JsonArray());
        form.findViewById(R.id.btnSave).performClick();
        TestServer.awaitLoaded();
        assertEquals("Class not found.", ShadowToast.getTextOfLatestToast());
        server.getStore().add("Tests", new JsonArray());
        // Rebuilding the details from the kept intent after Tests was emptied shows the server's
        // not-found message.
        Robolectric.buildActivity(TestDetailActivity.class, details).setup();
        TestServer.awaitLoaded();
        assertEquals("Test not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termResultsComeFromTheTermMethodsWithTheSubjectColumn() throws Exception {
        // no screen sends TYPE: it is added to the timetable's and a student's starts
        TableLayout table = table(open(fromTimetable().putExtra("BraviBex.intent.extra.TYPE", "Term")));
        // Term results give the header and one row, with a subject column and the date column
        // hidden.
        assertEquals(2, table.getChildCount());
        assertEquals("Subject", text(table, 0, R.id.text2));
        assertEquals(View.GONE, cell(table, 1, R.id.text1).getVisibility());
        assertEquals("64.33", text(table, 1, R.id.text3));
        server.getStore().getAsJsonArray("Tests").get(2).getAsJsonObject().remove("IsPublic"); // a term test without the flag
        table = table(open(fromTimetable().putExtra("BraviBex.intent.extra.TYPE", "Term")));
        // A term test without the IsPublic flag is still listed with the same average.
        assertEquals(View.GONE, cell(table, 1, R.id.text1).getVisibility());
        assertEquals("64.33", text(table, 1, R.id.text3));

        // The student's start also takes the Term type and lists the student's term exams.
        table = table(open(firstSubject(performanceOf("aarav")).putExtra("BraviBex.intent.extra.TYPE", "Term")));
        assertEquals("Half-Yearly Examination. | 64.0 | 71.0 | 2", String.join(" | ", text(table, 1, R.id.text2),
                text(table, 1, R.id.text3), text(table, 1, R.id.text4), text(table, 1, R.id.text5)));
    }

    @Test
    public void withoutTheOriginExtraATeacherSeesAStudentsTestsAndAnAddedTestReloadsThem() throws Exception {
        Intent aaravs = firstSubject(performanceOf("aarav"));
        aaravs.removeExtra("extra_activity_from"); // no screen leaves it out
        PerformanceTabActivity activity = open(aaravs);
        assertEquals(4, table(activity).getChildCount()); // the header and Aarav's three tests

        shadowOf(activity).clickMenuItem(1);
        IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        AddTestActivity form = form(add);
        field(form, R.id.edtTitle).setText("Sound");
        pickDate(form, R.id.txtDate, "Datepickerdialog", 2026, Calendar.DECEMBER, 15);
        field(form, R.id.edtTotalMarks).setText("10");
        marks(form, 2).setText("6"); // Aarav
        save(activity, add, form);
        // In a student's view only the obtained mark is shown, the 6 entered in the third row.
        assertEquals("Sound. | 6.0", text(table(activity), 4, R.id.text2) + " | " + text(table(activity), 4, R.id.text3));
    }

    @Test
    public void aParentSeesTheirOwnChildsMarksWithoutTheHighestMarks() throws Exception {
        Intent aaravs = firstSubject(performanceOf("aarav"));
        // The session is switched after the intent was made, so the marks shown are those of the
        // session's student and not of the intent's student.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "2");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "StudentId", "102");
        PerformanceTabActivity activity = open(aaravs);
        TableLayout table = table(activity);
        assertEquals("18.0", text(table, 1, R.id.text3));
        // The highest-marks column is hidden in both the header and the rows for a parent.
        assertEquals(View.GONE, cell(table, 0, R.id.text4).getVisibility());
        assertEquals(View.GONE, cell(table, 1, R.id.text4).getVisibility());
        // A parent gets no add item.
        assertNull(addMenuItem(activity));
    }

    @Test
    public void showsTheServersMessageTheNoRecordPanelAndNoNetwork() throws Exception {
        Intent results = fromTimetable();
        server.getStore().add("Tests", new JsonArray()); // no tests yet
        PerformanceTabActivity activity = open(results);
        // With no tests the no-record panel is shown and the chart has no points.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
        assertEquals("", points(activity));

        server.getStore().add("Classes", new JsonArray());
        open(results);
        // An empty Classes array makes the server answer with its message.
        assertEquals("Class not found.", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // No wait on the server here: without a network no request is sent, and idling the looper
        // is enough for the toast and the panel.
        activity = Robolectric.buildActivity(PerformanceTabActivity.class, results).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
    }
}
