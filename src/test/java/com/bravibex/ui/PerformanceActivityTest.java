/*
 * Robolectric tests for a student's performance screen, reached from the search screen's dot menu
 * through SearchStudentActivityTest.fromDot. It lists the student's subjects with a percentage,
 * and a tap on a subject opens PerformanceTabActivity. The table, chart and menu helpers come from
 * PerformanceTabActivityTest, and that class in turn uses performanceOf, subjects and firstSubject
 * from here. The last test covers the no-record panel, a server message for a student removed from
 * the store, and the no-network toast.
 */
package com.bravibex.ui;

import static com.bravibex.ui.PerformanceTabActivityTest.addMenuItem;
import static com.bravibex.ui.PerformanceTabActivityTest.points;
import static com.bravibex.ui.PerformanceTabActivityTest.table;
import static com.bravibex.ui.PerformanceTabActivityTest.text;
import static com.bravibex.ui.SearchStudentActivityTest.fromDot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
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

@RunWith(RobolectricTestRunner.class)
public class PerformanceActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A student's performance, as the dot menu's "Performance" of the first student that the search finds by name opens it. */
    static PerformanceActivity performanceOf(String name) throws Exception {
        // fromDot returns the intent the dot menu started, and show() builds and loads the screen
        // from it.
        return show(fromDot(name, 1, PerformanceActivity.class));
    }

    private static PerformanceActivity show(Intent intent) throws Exception {
        PerformanceActivity activity = Robolectric.buildActivity(PerformanceActivity.class, intent).setup().get();
        // Waits for the subject request so the list is filled before it is read.
        TestServer.awaitLoaded();
        return activity;
    }

    static RecyclerView subjects(PerformanceActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        list.measure(0, 0);
        // The list creates child rows only after layout, which the row lookups below rely on.
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The student's results in the first subject, as a tap on it opens them. */
    static Intent firstSubject(PerformanceActivity activity) {
        // Tapping the first row starts the results screen; its intent is returned so callers can
        // add extras before opening it.
        subjects(activity).getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheStudentsSubjectsAndASubjectOpensTheStudentsTests() throws Exception {
        PerformanceActivity activity = performanceOf("aarav");
        RecyclerView list = subjects(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("80.0 %", ((TextView) list.getChildAt(0).findViewById(R.id.txtPerformance)).getText().toString());

        Intent tests = firstSubject(activity);
        // The results screen receives the student's id, so it shows that student's tests rather
        // than the class's.
        assertEquals("101", tests.getStringExtra("BraviBex.intent.extra.STUDENT_ID"));
        PerformanceTabActivity results = PerformanceTabActivityTest.open(tests);
        assertEquals("Science", results.getSupportActionBar().getTitle());
        TableLayout table = table(results);
        assertEquals(4, table.getChildCount()); // the header and Aarav's three class tests
        // Student rows hold the title, obtained mark, highest mark, the value in the fifth column,
        // and the total.
        assertEquals("Plants Around Us. | 15.0 | 18.0 | 2 | 20", String.join(" | ", text(table, 1, R.id.text2),
                text(table, 1, R.id.text3), text(table, 1, R.id.text4), text(table, 1, R.id.text5), text(table, 1, R.id.text6)));
        // A missed test reads Absent in the obtained column.
        assertEquals("Absent", text(table, 2, R.id.text3));
        // On this path the results screen offers no add item.
        assertNull(addMenuItem(results));
        // The x values keep each test's position, so the missed test leaves a gap at 1.0 rather
        // than shifting the later point.
        assertEquals("0.0:15.0 2.0:17.0", points(results)); // no point for the test he missed
    }

    @Test
    public void showsTheNoRecordPanelTheServersMessageAndNoNetwork() throws Exception {
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "1"); // an admin's search finds 6-A too
        PerformanceActivity activity = performanceOf("Meera"); // no marks yet
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
        // With no marks the list is hidden and the no-record panel is shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerPreviousWork).getVisibility());

        // The intent is captured before the store changes, so it still names the removed student.
        Intent kabir = fromDot("Kabir", 1, PerformanceActivity.class);
        server.getStore().getAsJsonArray("Students").remove(2); // Kabir has left since
        // Loading a student who is no longer in the store shows the server's message as a toast.
        show(kabir);
        assertEquals("Student not found.", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // No wait is needed: with no network no request is sent, and the toast is shown during
        // setup.
        Robolectric.buildActivity(PerformanceActivity.class, kabir).setup();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
