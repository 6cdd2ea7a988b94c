/*
 * Robolectric test for the screen that lists the teachers free on a weekday picked from a spinner,
 * run against a test school server. Setup builds the screen and waits for its first load. pick
 * then changes the day, waits for the reload and lays out the list so its rows can be read.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FreeTeachersActivityTest {

    private SchoolServer server;
    /**
     * Built again in setUp for every test, so each test starts on today's day.
     */
    private FreeTeachersActivity activity;
    private Spinner days;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(FreeTeachersActivity.class).setup().get();
        days = activity.findViewById(R.id.spinDays);
        list = activity.findViewById(R.id.recyclerFreeTeachers);
        // Waits for the load for the opening day, so the tests start from a settled list.
        TestServer.awaitLoaded();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Positions follow the spinner's order, which the tests take to begin at 0 for Monday and 1
     * for Tuesday.
     */
    private void pick(int position) throws Exception {
        // Changing the selection makes the screen ask the server for the new day.
        days.setSelection(position);
        TestServer.awaitLoaded();
        // Lays out the list so its rows exist as children to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void opensOnTodayAndListsTheTeachersFreeOnThePickedDay() throws Exception {
        // The spinner opens on today's English day name, for example "Tuesday" from the "EEEE"
        // pattern, so this check follows the machine's clock.
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), days.getSelectedItem());

        pick(1); // Tuesday: Anita Rao teaches, the other two are free
        assertEquals(2, list.getAdapter().getItemCount());
        // Each row is itself a TextView holding the teacher's name.
        assertEquals("Brian Dsouza", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Chitra Menon", ((TextView) list.getChildAt(1)).getText().toString());
        // The no-record panel stays hidden while the list has teachers.
        assertEquals(View.GONE, activity.findViewById(R.id.relative_no_record).getVisibility());
    }

    @Test
    public void showsTheNoRecordPanelWhenNoTeacherIsFree() throws Exception {
        pick(0); // Monday: everyone teaches
        // An empty list brings up the no-record panel in its place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
    }
}
