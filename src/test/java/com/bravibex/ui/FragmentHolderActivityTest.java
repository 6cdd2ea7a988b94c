/*
 * Robolectric tests for the holder activity that chooses a fragment from the intent's frag_tag
 * extra, sets the action bar title and passes extras on to the fragment as arguments. The open
 * helper builds that intent from key, value pairs, and shows checks the title, the fragment's
 * class and its resumed state, then returns the arguments for further checks. The tests cover each
 * tag in turn, an unknown tag, and how back and up presses are offered to the fragments before the
 * holder finishes.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.bravibex.Fragment.AdminContactFragment;
import com.bravibex.Fragment.AllTeacherTimeTableFragment;
import com.bravibex.Fragment.ApprovedWorkFragment;
import com.bravibex.Fragment.AttendanceReportFragment;
import com.bravibex.Fragment.CreateDiaryFragment;
import com.bravibex.Fragment.HomeworkNoticeFragment;
import com.bravibex.Fragment.NewHomeworkFragment;
import com.bravibex.Fragment.NewNoticeFragment;
import com.bravibex.Fragment.NewNoticeFragmentCoordinator;
import com.bravibex.Fragment.NewWarningCardFragment;
import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.Fragment.PreviousWarningCardFragment;
import com.bravibex.Fragment.StudentAttendanceCalendarFargment;
import com.bravibex.Fragment.StudentLeaveSummaryFragment;
import com.bravibex.Fragment.StudentListFragment;
import com.bravibex.Fragment.TeacherLeaveSummaryFragment;
import com.bravibex.Fragment.UnapprovedWorkFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import base.ui.fragment.BackPressListener;

@RunWith(RobolectricTestRunner.class)
public class FragmentHolderActivityTest {

    /**
     * The prefix that most of the holder's extra keys share; keys starting with "extra_" are used
     * as given.
     */
    private static final String X = "BraviBex.intent.extra.";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A fragment that takes the back press. */
    public static class TakesBack extends BackPressListener {
        /**
         * Returning true tells the holder that the press was handled, so the holder stays open.
         */
        @Override
        public boolean handleBackPress() {
            return true;
        }
    }

    /** The holder on the tag with the extras (key, value pairs; keys after X unless "extra_"). */
    private static FragmentHolderActivity open(String tag, Object... extras) {
        // frag_tag chooses which fragment the holder shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class).putExtra(X + "frag_tag", tag);
        // Extras come as key, value pairs; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            // For example "STUDENT_ID" becomes X + "STUDENT_ID", while "extra_activity_from" is
            // kept as given.
            String key = ((String) extras[i]).startsWith("extra_") ? (String) extras[i] : X + extras[i];
            // The type matters because the fragments read with getInt or getString: Integer values
            // are stored as int extras, and any other value is cast to String, so another type
            // throws ClassCastException.
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra(key, (int) extras[i + 1]);
            } else {
                intent.putExtra(key, (String) extras[i + 1]);
            }
        }
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // Idles the looper so that a fragment transaction posted during setup has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    /** Checks the holder's title and fragment; the fragment's arguments. */
    private static Bundle shows(FragmentHolderActivity holder, String title, Class<? extends Fragment> fragment) {
        assertEquals(title, holder.getSupportActionBar().getTitle());
        // The chosen fragment is placed in contentFrame, so that is where the check looks.
        Fragment shown = holder.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertEquals(fragment, shown.getClass());
        // Resumed means the transaction was committed and the fragment went through the holder's
        // full lifecycle.
        assertTrue(shown.isResumed());
        return shown.getArguments();
    }

    @Test
    public void opensEachTagWithItsTitleAndArguments() {
        // These student extras are shared by several tags; only the title's prefix changes with
        // the tag.
        Object[] student = {"STUDENT_ID", 101, "name", "Aarav Shah", "extra_activity_from", "Admin Student List"};
        Bundle args = shows(open("AttendanceReport", student), "Attendance - Aarav Shah", AttendanceReportFragment.class);
        // The arguments carry the intent's extras under the same keys, including the unprefixed
        // "extra_activity_from".
        assertEquals(101, args.getInt(X + "STUDENT_ID"));
        assertEquals("Admin Student List", args.getString("extra_activity_from"));
        args = shows(open(PreviousHomeworkFragment.TAG, student), "Homework - Aarav Shah", PreviousHomeworkFragment.class);
        assertEquals(101, args.getInt(X + "STUDENT_ID"));
        args = shows(open("PreviousNoticeFragment", "PARENT_ID", "201", "name", "Aarav Shah"), "Notice - Aarav Shah", PreviousNoticeFragment.class);
        assertEquals("201", args.getString(X + "PARENT_ID"));
        // CLASS_ID is passed as the String "5" but read back as int 5, and USER_TYPE "parent" was
        // not passed at all, so the holder converts and adds arguments for this tag.
        args = shows(open(AllTeacherTimeTableFragment.TAG, "CLASS_ID", "5"), "Timetable", AllTeacherTimeTableFragment.class);
        assertEquals(5, args.getInt(X + "CLASS_ID"));
        assertEquals("parent", args.getString(X + "USER_TYPE"));

        Object[] teaching = {"CLASS_ID", 5, "TEACHER_CLASS_ID", 9, "CLASS_NAME", "5-A", "TEACHER_ID", "11"};
        args = shows(open(NewNoticeFragment.TAG, teaching), "Notice - 5-A", NewNoticeFragment.class);
        assertEquals(5, args.getInt(X + "CLASS_ID"));
        assertEquals(9, args.getInt(X + "TEACHER_CLASS_ID"));
        assertEquals("11", args.getString(X + "TEACHER_ID"));
        // DATE was not passed either; the holder sets it to true for this tag.
        assertTrue(args.getBoolean(X + "DATE"));
        shows(open(NewNoticeFragmentCoordinator.TAG, teaching), "Notice - 5-A", NewNoticeFragmentCoordinator.class);
        args = shows(open(NewHomeworkFragment.TAG, teaching), "Work - 5-A", NewHomeworkFragment.class);
        // Not every tag gets every extra: CLASS_ID is passed but left out of this fragment's
        // arguments.
        assertFalse(args.containsKey(X + "CLASS_ID"));
        args = shows(open("CreateDiaryFragment", teaching), "Planner - 5-A", CreateDiaryFragment.class);
        assertEquals("5-A", args.getString(X + "CLASS_NAME"));
        args = shows(open("StudentListFragment", teaching), "Students - 5-A", StudentListFragment.class);
        assertEquals(5, args.getInt(X + "CLASS_ID"));

        // With card_type "A" this tag's title is "Appreciation Cards", while the next tag with the
        // same card_type is titled "Warning Cards", so the title depends on the tag.
        args = shows(open(PreviousWarningCardFragment.TAG, "card_type", "A", "TEACHER_ID", "11", "CALL_FROM", "Teacher"),
                "Appreciation Cards", PreviousWarningCardFragment.class);
        assertEquals("Teacher", args.getString(X + "CALL_FROM"));
        shows(open(NewWarningCardFragment.TAG, "card_type", "A"), "Warning Cards", NewWarningCardFragment.class);
        args = shows(open(StudentAttendanceCalendarFargment.TAG, "STUDENT_ID", 101), "Student Attendance", StudentAttendanceCalendarFargment.class);
        assertEquals(101, args.getInt(X + "STUDENT_ID"));
        args = shows(open("HomeworkNoticeFragment", "STUDENT_ID", 101, "extra_activity_from", "Notice", "CALL_FROM", "ALL"),
                "Notice", HomeworkNoticeFragment.class);
        assertEquals("ALL", args.getString(X + "CALL_FROM"));

        // The tag "AdminNoteFragment" shows AdminContactFragment, so tags and class names do not
        // always match.
        shows(open("AdminNoteFragment"), "Admin Note", AdminContactFragment.class);
        shows(open("StudentLeaveFragment"), "Student Leaves", StudentLeaveSummaryFragment.class);
        shows(open("TeacherLeaveFragment"), "Teacher Leaves", TeacherLeaveSummaryFragment.class);
        shows(open("UnapprovedWorkFragment"), "Pending Approvals", UnapprovedWorkFragment.class);
        shows(open("ApprovedWorkFragment"), "Approved Work", ApprovedWorkFragment.class);
        // An unknown tag leaves the content frame empty instead of failing.
        assertNull(open("NoSuchFragment").getSupportFragmentManager().findFragmentById(R.id.contentFrame));
    }

    @Test
    public void backAndUpAreOfferedToTheFragmentsFirst() {
        FragmentHolderActivity holder = open("AdminNoteFragment");
        TakesBack takesBack = new TakesBack();
        // Added without a container, so it takes part in back handling only and has no view.
        holder.getSupportFragmentManager().beginTransaction().add(takesBack, "takesBack").commitNow();
        holder.onBackPressed();
        // Back and up both reach the fragment, and because it returns true the holder does not
        // finish.
        shadowOf(holder).clickMenuItem(android.R.id.home);
        assertFalse(holder.isFinishing());

        holder.getSupportFragmentManager().beginTransaction().remove(takesBack).commitNow();
        // With the fragment removed, nothing handles up, so the holder finishes.
        shadowOf(holder).clickMenuItem(android.R.id.home);
        assertTrue(holder.isFinishing());
    }
}
