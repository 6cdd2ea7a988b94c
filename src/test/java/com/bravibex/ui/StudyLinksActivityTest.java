/*
 * Robolectric tests that drive the study links screen against a local test server. Each test
 * reaches the screen through the dashboard button, so it gets the same intent as in use, waits for
 * the server's reply and lays out the list so its rows exist as child views. It then acts on the
 * rows and checks the list, the clipboard, the server's store and the toasts. The server's store
 * is shared by all activities opened in one test, so one screen can delete a link that another
 * screen still shows.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupMenu;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyLinksActivityTest {

    /**
     * Started fresh before each test and stopped after it, so a delete in one test never changes
     * the links the next test sees.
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

    /** Taps the dashboard's "Study Links" and opens the screen it starts. */
    private static StudyLinksActivity open() {
        // Robolectric never launches started activities itself, so the intent the dashboard would
        // start is taken from its shadow and used to build the study links screen.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnStudyLinks).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(StudyLinksActivity.class, intent).setup().get();
    }

    private static RecyclerView links(StudyLinksActivity activity) throws Exception {
        // Waits for the server reply first, otherwise the adapter could still be empty when the
        // rows are read.
        TestServer.awaitLoaded();
        RecyclerView list = activity.findViewById(R.id.recyclerLinks);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls; 800 pixels is tall enough for both seeded
        // rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static void delete(RecyclerView list, int row) {
        // Opens the row's overflow menu, then calls the latest popup's listener with its first
        // item directly; the tests treat item 0 as delete, since the list shrinks afterwards.
        list.getChildAt(row).findViewById(R.id.imgMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    }

    @Test
    public void listsTheTeachersLinksCopiesOneAndDeletesOne() throws Exception {
        StudyLinksActivity activity = open();
        RecyclerView list = links(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Photosynthesis explained", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        // The copy icon of row 0 puts that link's URL on the system clipboard, which is read back
        // below.
        list.getChildAt(0).findViewById(R.id.imgCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/science/photosynthesis", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Held before the delete because the adapter rebinds rows afterwards; this view is still
        // bound to the second link.
        View below = list.getChildAt(1);
        delete(list, 0);
        // The delete goes to the server, so the test waits for the reload before counting.
        TestServer.awaitLoaded();
        assertEquals(1, list.getAdapter().getItemCount());
        // The server's stored array is checked as well as the adapter, so a removal made only on
        // the screen's list would not pass.
        assertEquals(2, server.getStore().getAsJsonArray("StudyLinks").size());
        below.performClick(); // the row below, not yet rebound, opens its own link
        assertEquals("https://example.org/science/plant-quiz", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void keepsALinkTheServerNoLongerHasAndWarnsWithoutNetwork() throws Exception {
        // Both screens load the same two links from the one server before either deletes anything.
        StudyLinksActivity first = open();
        RecyclerView firstList = links(first);
        StudyLinksActivity second = open();
        RecyclerView secondList = links(second);
        delete(firstList, 0);
        TestServer.awaitLoaded();

        // The second screen still lists the link the first one removed, so its delete of row 0
        // asks for an id the server no longer has.
        delete(secondList, 0);
        TestServer.awaitLoaded();
        // The server's refusal text is shown as a toast, and the second list keeps both rows
        // because nothing was removed.
        assertEquals("Link not found.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, secondList.getAdapter().getItemCount());

        // Clearing the active network info makes the app see no connection; the service belongs to
        // the application, so the screen opened next shows the no_network toast instead of
        // loading.
        shadowOf((ConnectivityManager) first.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(first.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
