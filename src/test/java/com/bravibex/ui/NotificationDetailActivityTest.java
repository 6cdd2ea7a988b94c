/*
 * Robolectric tests for the push-notification router and the screen that shows a notice or a piece
 * of work, run against a test server that is started before each test and stopped after it. push()
 * is the shared entry point. It builds the router from an intent carrying type, id, class, teacher
 * and student extras, asserts that the router finished, and returns whatever intent it started.
 * view() feeds that intent into NotificationViewActivity and waits for its request, so the view
 * tests go through the same routing. The tests check the forwarded extras, the loaded fields and
 * pictures, the slideshow intent, server error toasts, and the no-network toast shown once the
 * connectivity shadow reports no active network.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravibex.Fragment.PreviousWarningCardFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A pushed notification: its router, and the notice or work it shows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetailActivityTest {

    /**
     * Prefix for every extra key; the pushed intent and the assertions on forwarded intents both
     * build keys from it, so the two stay in step.
     */
    private static final String X = "BraviBex.intent.extra.";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own running server; tearDown stops it again, so no server outlives
        // its test.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the push of the type and id (keys as the notification puts them); the screen it opened. */
    private static Intent push(String type, String id) {
        // Class, teacher and student ids are fixed, so the route test can check that every target
        // receives them unchanged.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
                .putExtra(X + "NOTICE_TYPE", type).putExtra(X + "ID", id).putExtra(X + "CLASS_ID", "5")
                .putExtra(X + "TEACHER_ID", "11").putExtra(X + "STUDENT_ID", "101");
        // setup() runs the whole create-to-resume pass, so the router must pick its target and
        // finish inside that pass.
        Activity router = Robolectric.buildActivity(NotificationDetailActivity.class, push).setup().get();
        // The router finishes even for a type it does not route; in that case nothing is started
        // and the returned intent is null.
        assertTrue(router.isFinishing());
        // Only the first intent the router started is returned, which is the one routed screen.
        return shadowOf(router).getNextStartedActivity();
    }

    private static NotificationViewActivity view(String type, String id) throws Exception {
        // Built from the router's forwarded intent rather than a hand-made one, so the view only
        // ever sees extras the router passed on.
        NotificationViewActivity view = Robolectric.buildActivity(NotificationViewActivity.class, push(type, id)).setup().get();
        // Blocks until the server request has completed, so the fields asserted afterwards are
        // already filled.
        TestServer.awaitLoaded();
        return view;
    }

    private static String text(Activity activity, int id) {
        // Trimmed because the shown text may carry surrounding whitespace that the expected
        // strings leave out.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void routesEachTypeWithTheExtrasAndAlwaysFinishes() {
        // Each pair is a pushed type and the screen it must start; both notices and work go to the
        // same view screen.
        Object[][] routes = {{"Notice", NotificationViewActivity.class}, {"work", NotificationViewActivity.class},
                {"WCardApproval", AdminWaningCardActivity.class}, {"WCardParent", FragmentHolderActivity.class},
                {"ParentNoteComment", AdminNoteDetailActivity.class}, {"Outpass", OutpassActivity.class}};
        for (Object[] route : routes) {
            Intent next = push((String) route[0], "7");
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals(route[0], next.getStringExtra(X + "NOTICE_TYPE"));
            assertEquals("7", next.getStringExtra(X + "ID"));
            assertEquals("5", next.getStringExtra(X + "CLASS_ID"));
            assertEquals("11", next.getStringExtra(X + "TEACHER_ID"));
            assertEquals("101", next.getStringExtra(X + "STUDENT_ID"));
            // Every route also tags its origin, which lets the target screen know it was opened
            // from a notification.
            assertEquals("Notification", next.getStringExtra("extra_activity_from"));
        }
        // On top of the common extras, the card route carries the fragment tag and a caller name,
        // so FragmentHolderActivity can host the previous-cards fragment.
        Intent cards = push("WCardParent", "7"); // a student's cards, as a found student's dot menu shows them
        assertEquals(PreviousWarningCardFragment.TAG, cards.getStringExtra(X + "frag_tag"));
        assertEquals("Dashboard", cards.getStringExtra(X + "CALL_FROM"));
        // An unrouted type starts nothing, although push() has already asserted that the router
        // finished.
        assertNull(push("Birthday", "7"));
    }

    @Test
    public void showsTheNoticeOrTheWorkWithItsPicturesAndCloses() throws Exception {
        NotificationViewActivity notice = view("Notice", "1");
        assertEquals("Holiday", text(notice, R.id.txtType));
        assertEquals("The school is closed from Dec 24 to Jan 1.", text(notice, R.id.edtContent));
        assertEquals("Dec 24, 2026", text(notice, R.id.txtDummyDate));
        assertEquals("Dec 12, 2026", text(notice, R.id.txtDummyDateCreated));
        assertEquals("School", text(notice, R.id.txtDummyNotice));
        ViewGroup pictures = notice.findViewById(R.id.llImage);
        assertEquals(1, pictures.getChildCount());
        // Tapping a picture opens the slideshow with every picture URL and the tapped index.
        pictures.getChildAt(0).performClick();
        Intent slides = shadowOf(notice).getNextStartedActivity();
        // The image path the server returns is prefixed with the server's base URL to form the
        // full address.
        assertEquals(List.of(server.getBaseUrl() + "NoticeImages/GVS/winter-break.png"), slides.getStringArrayListExtra(X + "IMAGES"));
        assertEquals(0, slides.getIntExtra(X + "POSITION", -1));
        // The close button finishes the view screen.
        notice.findViewById(R.id.imgClose).performClick();
        assertTrue(notice.isFinishing());

        NotificationViewActivity work = view("Work", "1");
        assertEquals("Homework - Parts of a plant", text(work, R.id.txtType));
        assertEquals("Dec 17, 2026", text(work, R.id.txtDummyDate));
        assertEquals("5-A", text(work, R.id.txtDummyClass));
        pictures = work.findViewById(R.id.llImage);
        assertEquals(2, pictures.getChildCount()); // the pdf is not a picture
        pictures.getChildAt(1).performClick();
        // The second picture passes position 1, so the index sent matches the child index in the
        // picture row.
        assertEquals(1, shadowOf(work).getNextStartedActivity().getIntExtra(X + "POSITION", -1));
    }

    @Test
    public void theServersMessageAndNoNetwork() throws Exception {
        // Id 99 is unknown to the server, so the server's own error message is shown as a toast.
        view("Notice", "99");
        assertEquals("Notice not found.", ShadowToast.getTextOfLatestToast());
        view("Work", "99");
        assertEquals("Work not found.", ShadowToast.getTextOfLatestToast());

        // With no active network the view shows the no_network string instead of loading.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        view("Notice", "1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
