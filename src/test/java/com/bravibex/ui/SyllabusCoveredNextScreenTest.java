/*
 * Robolectric tests of the syllabus covered screen. They open it with the intent that
 * TimeTableActivityTest.periodOption builds by going through the teacher timetable and choosing
 * option 3 on a period, so the screen gets its class and subject extras as in use. The tests check
 * the topic rows with their coverage counts, the empty panel when the store holds no topics, and
 * the no-network toast.
 */
package com.bravibex.ui;

import static com.bravibex.ui.TimeTableActivityTest.periodOption;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The syllabus covered, as the teacher timetable's option Syllabus of a period opens it. */
@RunWith(RobolectricTestRunner.class)
public class SyllabusCoveredNextScreenTest {

    /**
     * A new server per test, so the emptied Syllabus table in one test does not reach the other.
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

    /**
     * Takes the intent as a parameter so one intent from the timetable can open the screen more
     * than once, as the second test does.
     */
    private static SyllabusCoveredNextScreen open(Intent syllabus) {
        return Robolectric.buildActivity(SyllabusCoveredNextScreen.class, syllabus).setup().get();
    }

    @Test
    public void listsTheTopicsOfTheClassAndSubjectWithHowOftenThePlannerCoveredThem() throws Exception {
        // periodOption already waits for the timetable; this second wait is for the syllabus
        // request of the screen it opens.
        SyllabusCoveredNextScreen activity = open(periodOption(3, SyllabusCoveredNextScreen.class));
        TestServer.awaitLoaded();
        RecyclerView list = activity.findViewById(R.id.recyclerSyllabus);
        // Without measure and layout the RecyclerView has no child rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        // A covered topic shows its title with the number of times the planner covered it in
        // parentheses, here 2.
        assertEquals("Plants and their parts (2)", ((TextView) list.getChildAt(0).findViewById(R.id.txt_syllabus_title)).getText().toString());
        assertEquals("Photosynthesis (1)", ((TextView) list.getChildAt(1).findViewById(R.id.txt_syllabus_title)).getText().toString());
        // This topic shows a bare title, so a topic the planner never covered gets no count
        // suffix.
        assertEquals("The water cycle", ((TextView) list.getChildAt(2).findViewById(R.id.txt_syllabus_title)).getText().toString());
    }

    @Test
    public void showsTheNoRecordPanelForASubjectWithoutTopicsAndWarnsWithoutNetwork() throws Exception {
        // Built before the store is changed, while the timetable still loads from the seeded data.
        Intent syllabus = periodOption(3, SyllabusCoveredNextScreen.class);
        // JsonObject.add replaces the existing Syllabus member, so the server now answers with an
        // empty array of topics.
        server.getStore().add("Syllabus", new JsonArray()); // no topics yet
        SyllabusCoveredNextScreen activity = open(syllabus);
        TestServer.awaitLoaded();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());

        // The connectivity service is the application's, so the screen opened next with the same
        // intent sees no network and toasts no_network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(syllabus);
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
