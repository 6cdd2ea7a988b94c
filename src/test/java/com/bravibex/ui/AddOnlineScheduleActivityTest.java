/*
 * Opens the add-schedule screen the way a teacher reaches it, so it receives the extras that path
 * builds. The path runs from the schedules list's add menu through the class chooser to its first
 * class. Tests fill the form through the real date and time pickers. They read outcomes from
 * snackbars, toasts and the server's stored rows. The cases are a plain save that returns to the
 * list, a save that first asks the server for a meeting link, and the chain of refusals.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;


import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddOnlineScheduleActivityTest {

    private SchoolServer server;
    private AddOnlineScheduleActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // the schedules screen's add menu, then the first class of the chooser (5-A)
        OnlineScheduleActivity schedules = OnlineScheduleActivityTest.openFromDashboard();
        // The chooser is then built from the intent that the menu click recorded.
        shadowOf(schedules).clickMenuItem(1);
        ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class,
                shadowOf(schedules).getNextStartedActivity()).setup().get();
        // The class list loads from the server, so the first row can only be clicked after the
        // loading dialog closes.
        TestServer.awaitLoaded();
        ((ListView) classes.findViewById(R.id.listClasses)).performItemClick(null, 0, 0);
        activity = Robolectric.buildActivity(AddOnlineScheduleActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the date field, then picks today in the date picker and the hour in the time picker. */
    private void pickToday(int fieldId, int hour) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(fieldId).performClick();
        // Idling after the tap lets the screen show its date picker before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar today = Calendar.getInstance();
        // Calls the date listener directly with today's fields, so the test never depends on a
        // fixed date.
        date.getOnDateSetListener().onDateSet(date, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The time picker is shown only after the date has been set, hence the idle before this
        // lookup.
        TimePickerDialog time = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("");
        // Minutes and seconds are 0, so hour 8 is stored as " 08:00:00", as checked below.
        time.getOnTimeSetListener().onTimeSet(time, hour, 0, 0);
        time.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(String title, String link) {
        ((EditText) activity.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.edtLink)).setText(link);
    }

    /** Taps Save and gives the text of the snackbar it shows, then lets the snackbar time out. */
    private String save() {
        // Idles first so the previous snackbar's removal and any click posts have run before Save
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return snackbarThenTimeOut();
    }

    private String snackbarThenTimeOut() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is showing, as for a refusal shown as a toast.
        String shown = text == null ? null : text.getText().toString();
        // Three seconds of looper time let the snackbar's display time run out, so the next check
        // does not read a stale one; the text is taken before that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shown;
    }

    private JsonObject lastSchedule() {
        JsonArray rows = server.getStore().getAsJsonArray("OnlineSchedules");
        // Saves append, so the newest schedule is the last row.
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    @Test
    public void savesTheScheduleAndTheListShowsIt() throws Exception {
        fill("Light and shadow", "https://meet.greenvalley.example/light");
        pickToday(R.id.txtDateFrom, 8); // before the seed's schedules of any day
        // Till is one hour after from, which the server requires, as the refusal test shows.
        pickToday(R.id.txtDateTill, 9);
        activity.findViewById(R.id.btnSave).performClick();
        // The loading dialog closes once the save's answer has been handled.
        TestServer.awaitLoaded();
        assertEquals("Online Schedule Added successfully.", snackbarThenTimeOut());
        assertTrue(activity.isFinishing());

        JsonObject row = lastSchedule();
        // Id 6 follows the five seeded schedules, the count the refusal test asserts.
        assertEquals(6, row.get("Id").getAsInt());
        assertEquals(5, row.get("ClassId").getAsInt());
        assertEquals(3, row.get("SubjectId").getAsInt()); // what teacher 11 teaches 5-A
        assertEquals(11, row.get("CreatedByUserId").getAsInt());
        assertEquals(0, row.get("ScheduleType").getAsInt()); // "Online Class", the spinner's first
        assertEquals("https://meet.greenvalley.example/light", row.get("Link").getAsString());
        // Only the time is checked, since the date part is today's.
        assertTrue(row.get("DateFrom").getAsString().endsWith(" 08:00:00"));

        Intent back = shadowOf(activity).getNextStartedActivity();
        // Masking keeps other flags out of the comparison; CLEAR_TOP sends the user back to the
        // existing list instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        OnlineScheduleActivity schedules = Robolectric.buildActivity(OnlineScheduleActivity.class, back).setup().get();
        TestServer.awaitLoaded();
        RecyclerView list = OnlineScheduleActivityTest.laidOut(schedules, R.id.recyclerClasses);
        // The first row is the new schedule, given the early hour chosen above, and its subject
        // comes from the class teacher's subject.
        assertEquals("Light and shadow", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Science", ((TextView) list.getChildAt(0).findViewById(R.id.txt_subject)).getText().toString());
    }

    @Test
    public void getsAMeetingLinkFromTheServerAndSaves() throws Exception {
        ((SwitchCompat) activity.findViewById(R.id.switch_compat)).setChecked(true);
        // With the switch on, the save button asks for a link instead, and the link field is
        // hidden because the server supplies it.
        assertEquals("Get Link", ((Button) activity.findViewById(R.id.btnSave)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.edtLink).getVisibility());
        fill("Revision", "");
        ((Spinner) activity.findViewById(R.id.spinScheduleType)).setSelection(1); // "Online Test"
        pickToday(R.id.txtDateFrom, 14);
        pickToday(R.id.txtDateTill, 15);
        activity.findViewById(R.id.btnSave).performClick();
        TestServer.awaitLoaded();
        // The link is read from the first Meetings row in the store, so the test needs no
        // knowledge of how the server forms it.
        String link = server.getStore().getAsJsonArray("Meetings").get(0).getAsJsonObject().get("Link").getAsString();
        assertTrue(URLUtil.isValidUrl(link));
        assertEquals("Your meeting link is " + link, snackbarThenTimeOut());
        // The screen writes the received link into the hidden field and then saves on its own; the
        // second awaitLoaded waits for that save.
        assertEquals(link, ((EditText) activity.findViewById(R.id.edtLink)).getText().toString());
        TestServer.awaitLoaded();
        assertEquals("Online Schedule Added successfully.", snackbarThenTimeOut());
        assertEquals(link, lastSchedule().get("Link").getAsString());
        // ScheduleType takes the spinner position, 1 after the selection above.
        assertEquals(1, lastSchedule().get("ScheduleType").getAsInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesEmptyFieldsTheServersMessageAndNoNetwork() throws Exception {
        // Save checks one field at a time in this order: title, link, date from, date till. Each
        // refusal shows as a snackbar and sends nothing.
        assertEquals("Please enter title", save());
        fill("Revision", "");
        assertEquals("Please enter link", save());
        fill("Revision", "https://meet.greenvalley.example/revision");
        assertEquals("Please choose date from", save());
        pickToday(R.id.txtDateFrom, 11);
        assertEquals("Please choose date till", save());

        // Till at 10 is before from at 11; this passes the device checks and is refused by the
        // server, whose message arrives later as a toast.
        pickToday(R.id.txtDateTill, 10);
        save();
        TestServer.await(() -> "Date till must be after date from.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Still only the five seeded schedules: no refusal stored anything.
        assertEquals(5, server.getStore().getAsJsonArray("OnlineSchedules").size());
    }
}
