/*
 * Robolectric tests for the outpass list against a per-test server, opened three ways: from the
 * dashboard for all students, from a routed notification for one student, and directly with a
 * student extra. column() lays out the list and collects one view's text per row, so whole columns
 * can be compared in order. The issue test goes list, then form started for result, then submit,
 * then the form's result code handed back, then the reload, and it checks that the new outpass
 * comes first. Server rejection and missing network show up as toasts.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutpassActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static OutpassActivity open(Intent intent) throws Exception {
        // Waits for the list request so the rows exist before the caller reads them.
        OutpassActivity outpasses = Robolectric.buildActivity(OutpassActivity.class, intent).setup().get();
        TestServer.awaitLoaded();
        return outpasses;
    }

    /** Dashboard "Outpasses". */
    private static OutpassActivity all() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnOutpasses).performClick();
        // The intent the dashboard button started is the one opened, so the list gets the
        // dashboard's extras.
        return open(shadowOf(dashboard).getNextStartedActivity());
    }

    /** The view's text in each row shown. */
    private static List<String> column(Activity outpasses, int id) {
        RecyclerView list = outpasses.findViewById(R.id.recyclerOutpass);
        list.measure(0, 0);
        // Measure and layout make the RecyclerView create its rows; the height leaves room for
        // every row in the tests.
        list.layout(0, 0, 480, 2400);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listsEveryOutpassNewestFirst() throws Exception {
        OutpassActivity outpasses = all();
        // Every outpass is listed newest first, and the class and issuer come with each row.
        assertEquals(List.of("Diya Patel", "Aarav Shah", "Meera Nair"), column(outpasses, R.id.txtStudentName));
        assertEquals(List.of("5-A", "5-A", "6-A"), column(outpasses, R.id.txtClass));
        assertEquals(List.of("Anita Rao", "Anita Rao", "Chitra Menon"), column(outpasses, R.id.txtIssuedBy));
        assertEquals(List.of("Nilesh Patel", "Rakesh Shah", "Ajay Nair"), column(outpasses, R.id.txFatherName));
        assertEquals("Dec 14, 2026  10:05AM", column(outpasses, R.id.txtDate).get(0));
        // Without a student extra the issue item (id 1) is never added to the toolbar menu.
        assertNull(((Toolbar) outpasses.findViewById(R.id.toolbar)).getMenu().findItem(1)); // no student to issue one to
    }

    @Test
    public void aStudentsOutpassesAndANewOneIssuedForResult() throws Exception {
        // a pushed "Outpass" notification opens the student's outpasses, as the student list's row does
        OutpassActivity outpasses = open(shadowOf(Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
                        .putExtra("BraviBex.intent.extra.NOTICE_TYPE", "Outpass")
                        .putExtra("BraviBex.intent.extra.STUDENT_ID", "101")).setup().get()).getNextStartedActivity());
        // Only outpasses of the student in the notification are listed.
        assertEquals(List.of("Dentist appointment."), column(outpasses, R.id.txtDescription));

        ((Toolbar) outpasses.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        // The issue form is started for a result, which the list later uses to reload.
        ShadowActivity.IntentForResult issue = shadowOf(outpasses).getNextStartedActivityForResult();
        IssueOutpassActivity form = Robolectric.buildActivity(IssueOutpassActivity.class, issue.intent).setup().get();
        ((EditText) form.findViewById(R.id.edtReason)).setText("Sports meet at the district ground.");
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting sends a request; the form finishes only after the reply, so the test waits
        // for that.
        TestServer.await(form::isFinishing);

        // The form's own result code is handed back to the list, which then reloads.
        shadowOf(outpasses).receiveResult(issue.intent, shadowOf(form).getResultCode(), null);
        TestServer.awaitLoaded();
        assertEquals(List.of("Sports meet at the district ground.", "Dentist appointment."), column(outpasses, R.id.txtDescription));
        // The new outpass is listed on top, issued by the signed-in staff member.
        assertEquals(List.of("Anita Rao", "Anita Rao"), column(outpasses, R.id.txtIssuedBy));
    }

    @Test
    public void noOutpassTheServersMessageAndNoNetwork() throws Exception {
        // A student with no outpasses gets the no-record panel.
        OutpassActivity outpasses = open(new Intent(RuntimeEnvironment.getApplication(), OutpassActivity.class)
                .putExtra("BraviBex.intent.extra.STUDENT_ID", "103"));
        assertEquals(View.VISIBLE, outpasses.findViewById(R.id.relative_no_record).getVisibility());

        // With this token value the server refuses the request, and its message is shown as a
        // toast.
        SessionUtils.setValue(outpasses, SessionUtils.TOKEN, "expired");
        all();
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast());

        // The connectivity manager comes from the earlier screen, yet the screen that all() opens
        // next also sees no network.
        shadowOf((ConnectivityManager) outpasses.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        all();
        assertEquals(outpasses.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
