/*
 * Drives the outpass screen under Robolectric against a local test server that starts before each
 * test and stops after it, so every test begins from the server's seeded store. A screen is built
 * for a student id passed as an intent extra, a reason is typed and the submit button is tapped.
 * The success test waits for the screen to finish and then reads the newest stored outpass. The
 * refusal test walks three failures across two screens and checks that the store still holds only
 * its seed rows.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IssueOutpassActivityTest {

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
     * setup() runs create, start and resume, so the screen's views exist by the time this returns.
     */
    private IssueOutpassActivity open(int studentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueOutpassActivity.class)
                .putExtra("BraviBex.intent.extra.STUDENT_ID", studentId);
        return Robolectric.buildActivity(IssueOutpassActivity.class, intent).setup().get();
    }

    private void submit(IssueOutpassActivity activity, String reason) {
        ((EditText) activity.findViewById(R.id.edtReason)).setText(reason);
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void issuesTheOutpassAndReturnsOk() throws Exception {
        IssueOutpassActivity activity = open(101);
        submit(activity, "Dentist appointment");
        // The server's answer arrives asynchronously, so the test polls until the screen finishes
        // rather than asserting at once.
        TestServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonArray outpasses = server.getStore().getAsJsonArray("Outpasses");
        // The submit appends its outpass, so the last element of the array is the one just issued.
        JsonObject outpass = outpasses.get(outpasses.size() - 1).getAsJsonObject();
        assertEquals(101, outpass.get("StudentId").getAsInt());
        assertEquals("Dentist appointment", outpass.get("Remarks").getAsString());
        // IssuedBy is compared as a string, while StudentId is read as an int.
        assertEquals("11", outpass.get("IssuedBy").getAsString());
    }

    @Test
    public void refusesAnEmptyReasonTheServersRefusalAndNoNetwork() throws Exception {
        IssueOutpassActivity activity = open(101);
        // An empty reason is refused with a toast right away; no wait is needed, so the refusal
        // comes before any server round trip.
        submit(activity, "");
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());

        activity = open(999);
        submit(activity, "Fever");
        // For student 999 the refusal comes from the server, so the test waits for that toast and
        // then checks that the screen stayed open.
        TestServer.await(() -> "Student not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // With no active network the screen shows the no_network string at once, and the count
        // below confirms that none of the three attempts stored a row.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(activity, "Fever");
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        JsonArray outpasses = server.getStore().getAsJsonArray("Outpasses");
        assertEquals(3, outpasses.size()); // the seed's
    }
}
