/*
 * Drives the add-event screen as a user would, against a fresh TestServer per test. The screen is
 * started from the dashboard's button, so it gets the intent the dashboard builds. One test fills
 * the form, supplies a picture through a faked content provider and checks the row the server
 * stored. The other walks the refusals that stop a save before any call, then the cancel button.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class AddEventActivityTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so each test starts from the seeded store; tearDown stops it
        // again.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the dashboard's "Add Event" and opens the screen it starts. */
    private static AddEventActivity open() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnAddEvent).performClick();
        // Uses the intent the click recorded rather than building one, so the extras the dashboard
        // sets carry over.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(AddEventActivity.class, intent).setup().get();
    }

    /** Taps a view of the form; ButterKnife's click debouncer re-arms on the next frame. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the debouncer's re-arming post, so the next tap is not
        // swallowed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(AddEventActivity activity, int field, int day) {
        tap(activity, field);
        // Found by the fragment tag the screen shows its date picker under.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // Months count from zero in this call, so 11 comes out as month 12 in the stored dates
        // asserted below.
        picker.onDayOfMonthSelected(2026, 11, day);
        // Selecting a day alone only moves the picker; notifyOnDateListener hands the date to the
        // screen's listener before the dialog is dismissed.
        picker.notifyOnDateListener();
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(AddEventActivity activity, String title) {
        ((EditText) activity.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.edtContent)).setText("Stalls of the classes' science projects.");
        // Start on day 18 and till on day 19 of the same month, so the till date follows the
        // start.
        pickDate(activity, R.id.txtStartDate, 18);
        pickDate(activity, R.id.txtTillDate, 19);
    }

    @Test
    public void storesTheEventWithItsDatesVideoAndPickedPicture() throws Exception {
        AddEventActivity activity = open();
        fill(activity, "Science Fair");
        ((EditText) activity.findViewById(R.id.edtPicCount)).setText("4");
        activity.<View>findViewById(R.id.switch_compat).performClick();
        ((EditText) activity.findViewById(R.id.edtVideo)).setText("https://example.org/fair.mp4");

        tap(activity, R.id.imgCamera);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4};
        // Gives the content resolver the four bytes to return when the screen opens the picked
        // URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        // Feeds the picker's result back as if the user chose that image; the screen then reads it
        // and shows its preview.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgEvent).getVisibility());

        tap(activity, R.id.btnSave);
        // The save answer comes back asynchronously, and the screen finishes only once it has been
        // handled.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Index 1 because the seed holds one event, as the second test's size check shows; the new
        // event therefore gets Id 2.
        JsonObject event = server.getStore().getAsJsonArray("Events").get(1).getAsJsonObject();
        assertEquals(2, event.get("Id").getAsInt());
        assertEquals("Science Fair", event.get("Title").getAsString());
        assertEquals("12/18/2026", event.get("StartDate").getAsString());
        assertEquals("12/19/2026", event.get("TillDate").getAsString());
        assertEquals(4, event.get("PicCount").getAsInt());
        assertEquals("https://example.org/fair.mp4", event.get("VideoUrl").getAsString());
        // The picked bytes are stored Base64-encoded with NO_WRAP, so the expected string has no
        // line breaks.
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), event.get("Image").getAsString());
        assertEquals("1", event.get("SchoolId").getAsString());
    }

    @Test
    public void refusesAnEmptyTitleWarnsWithoutNetworkAndCancelCloses() {
        AddEventActivity activity = open();
        fill(activity, "");
        tap(activity, R.id.btnSave);
        // An empty title is refused on the device, before the network check and before any call.
        assertEquals("Please enter title.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtTitle)).setText("Science Fair");
        // A null active network fails the screen's connectivity check, so the save stops with a
        // toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(activity, R.id.btnSave);
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither refusal finished the screen or reached the server: the store still holds only
        // its seeded event.
        assertEquals(1, server.getStore().getAsJsonArray("Events").size());

        tap(activity, R.id.btnCancel);
        assertTrue(activity.isFinishing());
    }
}
