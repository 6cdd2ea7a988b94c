/*
 * Tests the notifications inbox reached from the dashboard, against the test server. open() builds
 * the dashboard, taps its button, builds the inbox it started and waits for the first page.
 * Helpers count adapter rows, read the first row's text after idling, choose a status from the
 * FAB's dialog, and choose a category from the toolbar menu, each waiting for the reload. The
 * tests cover paging on scroll, the two filters, a failed page retried on the next scroll, and
 * what a tap does to the list and to the next screen.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Dashboard "Notifications": the inbox with its first page. */
    static NotificationActivity open() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnNotifications).performClick();
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        TestServer.awaitLoaded();
        return inbox;
    }

    private static RecyclerView list(NotificationActivity inbox) {
        return inbox.findViewById(R.id.recyclerNotification);
    }

    /**
     * Counts the adapter's items, which can differ from the laid-out children while an update is
     * pending.
     */
    private static int rows(NotificationActivity inbox) {
        return list(inbox).getAdapter().getItemCount();
    }

    private static String firstRow(NotificationActivity inbox) {
        // Idling first lets pending adapter updates reach the layout before the first child is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list(inbox).getChildAt(0).findViewById(R.id.textNotification)).getText().toString();
    }

    /** The FAB's status choice: 0 unread, 1 read, 2 all. */
    private static void status(NotificationActivity inbox, int choice) throws Exception {
        inbox.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs the row's view, so it is taken from the dialog's adapter, with
        // the choice used as both position and id.
        choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
        TestServer.awaitLoaded();
    }

    static void category(NotificationActivity inbox, int item) throws Exception {
        ((Toolbar) inbox.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        TestServer.awaitLoaded();
    }

    @Test
    public void pagesTheUnreadOnScrollAndFiltersByStatusAndCategory() throws Exception {
        NotificationActivity inbox = open();
        assertEquals("Notifications(Unread)", inbox.getSupportActionBar().getTitle());
        // The first unread page holds 20 rows.
        assertEquals(20, rows(inbox));
        assertEquals("New notice: Science fair on Dec 20.", firstRow(inbox));

        list(inbox).scrollBy(0, 20_000); // the next page starts after the last id shown
        // The next page brings the last 3 unread, for 23.
        TestServer.await(() -> rows(inbox) == 23);

        status(inbox, 1);
        assertEquals("Notifications(Read)", inbox.getSupportActionBar().getTitle());
        // Read gives 3 rows; the leave category narrows them to 2, and cards leaves none, which
        // shows the empty view.
        assertEquals(3, rows(inbox));
        category(inbox, R.id.action_leave);
        assertEquals(2, rows(inbox));
        category(inbox, R.id.action_cards);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.relative_no_record).getVisibility());

        status(inbox, 2);
        assertEquals("Notifications(All)", inbox.getSupportActionBar().getTitle());
        // Changing the status keeps the category last chosen, so All with cards gives 4 rows; only
        // choosing action_all brings back a full page of 20 and hides the empty view.
        assertEquals(4, rows(inbox));
        category(inbox, R.id.action_all);
        assertEquals(20, rows(inbox));
        assertEquals(View.GONE, inbox.findViewById(R.id.relative_no_record).getVisibility());
    }

    @Test
    public void aPageThatFailedOrFoundNoNetworkLoadsOnTheNextScroll() throws Exception {
        NotificationActivity inbox = open();
        String token = SessionUtils.getValue(inbox, SessionUtils.TOKEN);
        SessionUtils.setValue(inbox, SessionUtils.TOKEN, "expired");
        // Scrolling to the end with an expired token makes the page fail with the server's toast.
        list(inbox).scrollBy(0, 20_000);
        TestServer.awaitLoaded();
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());
        ConnectivityManager network = (ConnectivityManager) inbox.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The online network info is saved so it can be restored; a null active network means no
        // network.
        shadowOf(network).setActiveNetworkInfo(null);
        // Dragging back and scrolling on again asks for the page anew; with no network the toast
        // shows at once, with no server wait.
        WorkListsTest.drag(list(inbox), -500);
        list(inbox).scrollBy(0, 20_000);
        assertEquals(inbox.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        SessionUtils.setValue(inbox, SessionUtils.TOKEN, token);
        shadowOf(network).setActiveNetworkInfo(online);
        WorkListsTest.drag(list(inbox), -500);
        list(inbox).scrollBy(0, 20_000);
        // With the token and the network restored, the same page loads on the next scroll,
        // reaching 23 rows.
        TestServer.await(() -> rows(inbox) == 23);
    }

    @Test
    public void aTapMarksTheUnreadReadAndOpensTheScreenOfItsType() throws Exception {
        NotificationActivity inbox = open();
        list(inbox).getChildAt(0).performClick(); // type 16: the notice 2
        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ViewDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The notice notification starts details with ID 2 and CALL_FROM "Notice".
        assertEquals(2, next.getIntExtra("BraviBex.intent.extra.ID", 0));
        assertEquals("Notice", next.getStringExtra("BraviBex.intent.extra.CALL_FROM"));
        // The tap marks the notification read on the server and drops it from the unread list, 20
        // rows down to 19; store row 25 is checked for IsRead.
        TestServer.await(() -> rows(inbox) == 19);
        JsonObject read = server.getStore().getAsJsonArray("Notifications").get(25).getAsJsonObject();
        assertTrue(read.get("IsRead").getAsBoolean());

        list(inbox).getChildAt(1).performClick(); // type 3: a student's leave
        next = shadowOf(inbox).getNextStartedActivity();
        // The leave notification's intent carries the fragment tag, student 101 and "Notification"
        // as its source.
        assertEquals("StudentLeaveFragment", next.getStringExtra("BraviBex.intent.extra.frag_tag"));
        assertEquals(101, next.getIntExtra("BraviBex.intent.extra.STUDENT_ID", 0));
        assertEquals("Notification", next.getStringExtra("extra_activity_from"));
        TestServer.await(() -> rows(inbox) == 18);

        View below = list(inbox).getChildAt(1);
        list(inbox).getChildAt(0).performClick();
        shadowOf(inbox).getNextStartedActivity();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (rows(inbox) == 18) if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
        below.performClick(); // the row above left, the list not yet laid out again: no other row's screen
        // No activity starts, so the stale row's tap is ignored.
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void theServersMessageAndNoNetwork() throws Exception {
        NotificationActivity inbox = open();
        SessionUtils.setValue(inbox, SessionUtils.TOKEN, "expired");
        category(inbox, R.id.action_other);
        // An expired token during a category reload gives the server's message as a toast.
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) inbox.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        category(inbox, R.id.action_all);
        // With no network, the category reload shows the no_network toast.
        assertEquals(inbox.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
