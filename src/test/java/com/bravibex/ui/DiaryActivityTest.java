/*
 * Robolectric tests for the class planner list and the slider it opens, against a test school
 * server that is started and stopped around each test. The planner is opened with the intent built
 * by TimeTableActivityTest's periodOption helper, so it receives the extras a teacher's timetable
 * would pass. One test walks from the list to the slider and checks the page shown. Others replace
 * the store's PlannerEntries with an empty array, take the network away, or leave before the
 * answer arrives.
 */
package com.bravibex.ui;

import static com.bravibex.ui.TimeTableActivityTest.periodOption;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

/** The planner, as the teacher timetable's option Diary of a period opens it. */
@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

    /**
     * Each test edits this server's store before opening the planner, which then reads that data.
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
     * setup() runs the full lifecycle, so the planner has already sent its request when this
     * returns.
     */
    private static DiaryActivity open(Intent planner) {
        return Robolectric.buildActivity(DiaryActivity.class, planner).setup().get();
    }

    @Test
    public void listsTheClassPlannerAndOpensTheSliderAtATappedEntryWithASyllabus() throws Exception {
        DiaryActivity activity = open(periodOption(4, DiaryActivity.class));
        TestServer.awaitLoaded();
        RecyclerView list = activity.findViewById(R.id.recyclerPreviousWork);
        // Lays out the list so its rows exist as child views and can be read and clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Dec 03, 2026", ((TextView) list.getChildAt(1).findViewById(R.id.txtDate)).getText().toString());

        list.getChildAt(2).performClick(); // the class test has no syllabus
        // null means the tap started nothing, because an entry without a syllabus has no slides to
        // show.
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The tapped row at index 1 has a syllabus, so it starts the slider.
        assertEquals(SliderDiaryActivity.class.getName(), intent.getComponent().getClassName());

        SliderDiaryActivity slider = Robolectric.buildActivity(SliderDiaryActivity.class, intent).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        pager.measure(0, 0);
        pager.layout(0, 0, 480, 800);
        // The slider holds all three entries, not only the one that was tapped.
        assertEquals(3, pager.getAdapter().getCount());
        // It opens at index 1, the position of the tapped row.
        assertEquals(1, pager.getCurrentItem());
        // A ViewPager keeps the pages next to the current one as children too, so the loop picks
        // the child whose left edge equals the scroll offset, which is the page on screen; page
        // stays null if none matches.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("How leaves make food from sunlight.", ((TextView) page.findViewById(R.id.txtDescription)).getText().toString());
        // The entry's syllabus topics appear on separate lines, joined by newlines.
        assertEquals("Plants and their parts\nPhotosynthesis", ((TextView) page.findViewById(R.id.txtSyllabus)).getText().toString());
    }

    @Test
    public void showsPlannerNotFoundForAClassWithoutEntriesAndWarnsWithoutNetwork() throws Exception {
        Intent planner = periodOption(4, DiaryActivity.class);
        server.getStore().add("PlannerEntries", new JsonArray()); // nothing planned yet
        DiaryActivity activity = open(planner);
        TestServer.awaitLoaded();
        // An empty planner brings up the no-record panel instead of an empty list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_record).getVisibility());
        assertEquals("Planner not found.", ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The toast is read straight after setup(), so the no-network warning is shown
        // synchronously, before any request.
        open(planner);
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlannerLeftBeforeItsAnswerLandsClosesQuietly() throws Exception {
        // Opens a planner and leaves it before the server answers.
        TestServer.leftBeforeTheAnswer(periodOption(4, DiaryActivity.class));
    }
}
