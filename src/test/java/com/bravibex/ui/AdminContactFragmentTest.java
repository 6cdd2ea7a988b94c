/*
 * Opens the office-contacts screen from the dashboard and checks the list loaded from the server.
 * It then checks the call flow: without CALL_PHONE, a tap on a phone icon asks for it, and once it
 * is granted the fragment's result callback places the call. The second test removes the network
 * before the screen opens.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminContactFragmentTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the dashboard's "Office Contacts" and opens the screen it starts. */
    private static FragmentHolderActivity open() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnOfficeContacts).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheSchoolsOfficeContactsAndDialsOneOnceCallingIsAllowed() throws Exception {
        FragmentHolderActivity activity = open();
        TestServer.awaitLoaded();
        RecyclerView list = activity.findViewById(R.id.recyclerContacts);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second of the two contacts.
        assertEquals("Accounts", ((TextView) list.getChildAt(1).findViewById(R.id.txt_Parent)).getText().toString());

        list.getChildAt(1).findViewById(R.id.imgPhone).performClick();
        // The first tap only requests the permission; Robolectric records the request and the
        // system activity it starts.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granted in the shadow application first, so the permission check made after the callback
        // passes as well.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("AdminNoteFragment");
        // The fragment is found by the tag it was added under, and the grant is handed to its
        // callback directly, as the system would after the dialog.
        fragment.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the tapped contact's number as a tel: URI.
        assertEquals("tel:08023450101", call.getDataString());
    }

    @Test
    public void warnsWithoutNetwork() {
        // The network is removed on the application's manager before the screen is built, so the
        // fragment's first load warns at once.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FragmentHolderActivity activity = open();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
