/*
 * Follows new works and notices end to end against the test server, from the create form through
 * preview and save to the stored row, and then into the lists and details screens that load it
 * again. Helpers fill the form's type spinner, title and description, and pick files by answering
 * the form's ACTION_GET_CONTENT request with a cached copy of a seed resource. Other helpers count
 * the form's attachment strip, save and return the server's toast, and read the newest row of a
 * store table. A third test uses the add items of the previous lists, which open a holder for
 * result whose result the test hands back by hand.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/** The CREATE tabs and the add items of the previous lists: a new work and a new notice, their preview and their save. */
@RunWith(RobolectricTestRunner.class)
public class NewWorkAndNoticeTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TimeTableActivityTest.sessionDates();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TimeTableActivityTest.idle();
        return activity;
    }

    /** A seed file, as the system picker gives it. */
    private static Uri file(String name) throws Exception {
        // The copy goes into the app's cache dir and replaces any earlier copy, so file() can be
        // called again for the same name later and still give the seed's bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (InputStream in = NewWorkAndNoticeTest.class.getResourceAsStream("/files/WorkImages/GVS/" + name)) {
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The form receives a file: Uri as the picked document, and the preview's pdf viewer later
        // resolves it to a real path.
        return Uri.fromFile(file);
    }

    /** Taps the form's picture or pdf icon and picks the file in the picker it starts. */
    private static void pick(Activity form, int icon, String name) throws Exception {
        form.findViewById(icon).performClick();
        // The icon tap must start an activity for result; the test takes that request, checks its
        // action, and answers RESULT_OK with the file's Uri as data, as a picker would.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file(name)));
    }

    /**
     * type is a spinner position, not a label: in the work test position 2 is stored as
     * "Assignment", and in the notice test position 1 is stored as "Event".
     */
    private static void fill(Activity form, int type, String title, String description) {
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(type);
        ((EditText) form.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) form.findViewById(R.id.edtDescription)).setText(description);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * One child per attached file, so two pictures and a pdf give 3.
     */
    private static int strip(Activity activity) {
        return ((LinearLayout) activity.findViewById(R.id.linearImage)).getChildCount();
    }

    /** Taps Save and waits for the server's answer, shown as a toast. */
    private static String save(Activity form) throws Exception {
        // Resetting toasts first means the returned text can only come from this save and not from
        // an earlier validation toast.
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        TestServer.awaitLoaded();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the given text view of the first laid-out row via the timetable test's rows helper.
     */
    private static String first(Activity list, int recycler, int text) {
        return TimeTableActivityTest.rows((RecyclerView) list.findViewById(recycler), text).get(0);
    }

    /**
     * A save appends to the table, so the last row is the one just created.
     */
    private JsonObject last(String table) {
        JsonArray rows = server.getStore().getAsJsonArray(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    @Test
    public void aNewWorkPreviewsAndSavesPendingApprovalThenShowsInThePreviousWorksThePendingListAndItsDetails() throws Exception {
        HomeworkTabActivity tabs = open(HomeworkTabActivity.class, WorkListsTest.workOption());
        fill(tabs, 2, "Bean sprouts", "Sprout a bean on wet cotton.");
        TimeTableActivityTest.pickDate(tabs, R.id.txtDate, "Datepickerdialog", 2026, Calendar.DECEMBER, 21);
        pick(tabs, R.id.imgCamera, "leaf.png");
        pick(tabs, R.id.imgCamera, "flower.png");
        pick(tabs, R.id.imgPdf, "plants-worksheet.pdf");
        // Two picks of the camera icon and one of the pdf icon put three entries in the form's
        // strip.
        assertEquals(3, strip(tabs));

        tabs.findViewById(R.id.btnPreview).performClick();
        Intent intent = TimeTableActivityTest.nextStarted(tabs, PreviewActivity.class);
        // CALL_FROM "Work" tells the preview which kind of item it shows.
        assertEquals("Work", intent.getStringExtra("BraviBex.intent.extra.CALL_FROM"));
        PreviewActivity preview = open(PreviewActivity.class, intent);
        assertEquals("Bean sprouts", text(preview, R.id.txtTitleDetail));
        assertEquals("Sprout a bean on wet cotton.", text(preview, R.id.txtContent));
        // The picked date, December 21, 2026, shows as "Dec 21, 2026" here and in the details
        // screen, while the store holds "12/21/2026 00:00:00".
        assertEquals("Dec 21, 2026", text(preview, R.id.txtTime));
        assertEquals("5-A", text(preview, R.id.txtClass));
        assertEquals(1, strip(preview)); // the pdf takes the pictures' place
        ((ViewGroup) ((LinearLayout) preview.findViewById(R.id.linearImage)).getChildAt(0)).getChildAt(0).performClick();
        // Tapping the pdf's view starts a viewer whose type is application/pdf and whose data path
        // names a file that exists.
        Intent viewer = shadowOf(preview).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertTrue(new File(viewer.getData().getPath()).exists());

        assertEquals("Work added.", save(tabs));
        // After a successful save the form is emptied, both its fields and its attachment strip.
        assertEquals("", text(tabs, R.id.edtTitle)); // the form is cleared for the next one
        assertEquals(0, strip(tabs));
        JsonObject work = last("Works");
        // The stored work gets id 5, teacher 11, approval status 0, the spinner's "Assignment",
        // the due date with a midnight time, and the subject "Science".
        assertEquals(Arrays.asList(5, 11, 0, "Assignment", "12/21/2026 00:00:00", "Science"), Arrays.asList(work.get("WorkId").getAsInt(),
                work.get("TeacherId").getAsInt(), work.get("ApprovalStatus").getAsInt(), work.get("Type").getAsString(),
                work.get("DueDate").getAsString(), work.get("Subject").getAsString()));
        // The server renames attachments as work-<id>-<n>.<ext> in pick order, so flower.png, the
        // second pick, becomes work-5-2.png.
        assertEquals("[{\"FileName\":\"work-5-1.png\",\"FileType\":\"png\"},{\"FileName\":\"work-5-2.png\",\"FileType\":\"png\"},"
                + "{\"FileName\":\"work-5-3.pdf\",\"FileType\":\"pdf\"}]", work.get("Attachments").toString());
        // The renamed file is fetched from the server's base URL and compared byte for byte with
        // the seed flower.png.
        try (InputStream served = new URL(server.getBaseUrl() + "WorkImages/GVS/work-5-2.png").openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(new File(file("flower.png").getPath()).toPath()), served.readAllBytes()));
        }

        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting tab 1 loads the previous works from the server, and the new work comes as the
        // first row.
        TestServer.awaitLoaded();
        assertEquals("Bean sprouts", first(tabs, R.id.recyclerPreviousWork, R.id.txtTitle));
        ((RecyclerView) tabs.findViewById(R.id.recyclerPreviousWork)).getChildAt(0).performClick();
        // Unlike the preview, which shows the pdf alone, the details screen loads the saved work
        // and shows all three attachments.
        ViewDetailsActivity details = open(ViewDetailsActivity.class, TimeTableActivityTest.nextStarted(tabs, ViewDetailsActivity.class));
        TestServer.awaitLoaded();
        assertEquals("Dec 21, 2026", text(details, R.id.txtTime));
        assertEquals(3, strip(details));

        // The dashboard's pending button lists unapproved works, and the new one, stored with
        // approval status 0, comes first there.
        Activity pending = WorkListsTest.fromDashboard(R.id.btnPendingWork);
        assertEquals("Assignment", first(pending, R.id.recyclerUnapprovedWork, R.id.txtType));
    }

    @Test
    public void aNewNoticeForTheClassPreviewsItsSendToAndShowsInTheClassNoticesTheParentNoticesAndItsDetails() throws Exception {
        NoticeTabActivity tabs = open(NoticeTabActivity.class, TimeTableActivityTest.periodOption(2, NoticeTabActivity.class));
        // The notice form hides the pdf icon, so a notice takes only pictures.
        assertEquals(android.view.View.GONE, tabs.findViewById(R.id.imgPdf).getVisibility());
        fill(tabs, 1, "Sports day", "Races on the big field.");
        TimeTableActivityTest.pickDate(tabs, R.id.txtDate, "Datepickerdialog", 2026, Calendar.DECEMBER, 22);
        pick(tabs, R.id.imgCamera, "leaf.png");
        pick(tabs, R.id.imgCamera, "flower.png");

        tabs.findViewById(R.id.btnPreview).performClick();
        PreviewActivity preview = open(PreviewActivity.class, TimeTableActivityTest.nextStarted(tabs, PreviewActivity.class));
        assertEquals("Sports day", text(preview, R.id.txtTitleDetail));
        assertEquals("Dec 22, 2026", text(preview, R.id.txtTime));
        assertEquals("Class", text(preview, R.id.txtDummyNoticeFor));
        // The preview names the audience as the class and the send-to line as class 5-A.
        assertEquals("Send to Class 5-A", text(preview, R.id.txtSendTo));
        assertEquals(2, strip(preview));

        assertEquals("Notice added.", save(tabs));
        assertEquals("", text(tabs, R.id.edtDescription));
        JsonObject notice = last("Notices");
        // The stored notice gets id 5, type "Event" from spinner position 1, a date without a
        // time, creator 11, teacher class 9 and EntityFor "Class".
        assertEquals(Arrays.asList(5, "Event", "12/22/2026", 11, 9, "Class"), Arrays.asList(notice.get("NoticeId").getAsInt(),
                notice.get("Type").getAsString(), notice.get("Date").getAsString(), notice.get("CreatedBy").getAsInt(),
                notice.get("TeacherClassId").getAsInt(), notice.get("EntityFor").getAsString()));

        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.awaitLoaded();
        assertEquals("Sports day", first(tabs, R.id.recyclerPreviousWork, R.id.txtTitle));

        Activity parents = WorkListsTest.fromDashboard(R.id.btnStudentNotices); // Aarav Shah, of 5-A
        // Because the notice is for the class, it also reaches a parent's notices list for a
        // student of 5-A.
        assertEquals("Sports day", first(parents, R.id.recyclerPreviousWork, R.id.txtTitle));
        ((RecyclerView) parents.findViewById(R.id.recyclerPreviousWork)).getChildAt(0).performClick();
        ViewDetailsActivity details = open(ViewDetailsActivity.class, TimeTableActivityTest.nextStarted(parents, ViewDetailsActivity.class));
        TestServer.awaitLoaded();
        // The parent's details screen loads both pictures.
        assertEquals(2, strip(details));
    }

    @Test
    public void theAddItemsRefuseAnEmptyFieldShowTheServersMessageAndOnSaveReloadTheirList() throws Exception {
        Intent workOption = WorkListsTest.workOption();
        // UserType and UserRole are both set to "1" before the screen opens; in that session,
        // toolbar item 2 starts the add form for result.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "1");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserRole", "1");
        HomeworkTabActivity works = open(HomeworkTabActivity.class, workOption);
        TestServer.awaitLoaded();
        shadowOf(works).clickMenuItem(2);
        ShadowActivity.IntentForResult add = shadowOf(works).getNextStartedActivityForResult();
        FragmentHolderActivity holder = open(FragmentHolderActivity.class, add.intent);
        holder.findViewById(R.id.btnSave).performClick();
        // Validation runs title first, then description, and each refusal is a toast shown without
        // a server call.
        assertEquals("Please enter title.", ShadowToast.getTextOfLatestToast());
        fill(holder, 1, "Leaf quiz", "");
        holder.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter description.", ShadowToast.getTextOfLatestToast());
        fill(holder, 1, "Leaf quiz", "Five questions on leaves.");
        JsonElement teaching = server.getStore().getAsJsonArray("TeacherClasses").remove(0); // class 9
        // With that TeacherClasses row gone, the server refuses the save with "Class not found.",
        // and the holder stays open so the same form can be retried.
        assertEquals("Class not found.", save(holder));
        assertFalse(holder.isFinishing());
        // The row is appended back at the end rather than at index 0, and the retried save
        // succeeds, finishing the holder.
        server.getStore().getAsJsonArray("TeacherClasses").add(teaching);
        save(holder);
        assertTrue(holder.isFinishing());
        // The holder's result code and intent are handed to the works screen by hand; the screen
        // then reloads, and the new work comes first.
        shadowOf(works).receiveResult(add.intent, shadowOf(holder).getResultCode(), shadowOf(holder).getResultIntent());
        TestServer.awaitLoaded();
        assertEquals("Leaf quiz", first(works, R.id.recyclerPreviousWork, R.id.txtTitle));

        NoticeTabActivity notices = open(NoticeTabActivity.class, TimeTableActivityTest.periodOption(2, NoticeTabActivity.class));
        TestServer.awaitLoaded();
        shadowOf(notices).clickMenuItem(2);
        add = shadowOf(notices).getNextStartedActivityForResult();
        holder = open(FragmentHolderActivity.class, add.intent);
        fill(holder, 0, "Picnic", "Bring a lunch box.");
        save(holder);
        // The notice holder's result carries AppUtils.EXTRA_REFRESH, and passing it back makes the
        // notices list reload with "Picnic" first.
        assertTrue(shadowOf(holder).getResultIntent().hasExtra(AppUtils.EXTRA_REFRESH));
        shadowOf(notices).receiveResult(add.intent, shadowOf(holder).getResultCode(), shadowOf(holder).getResultIntent());
        TestServer.awaitLoaded();
        assertEquals("Picnic", first(notices, R.id.recyclerPreviousWork, R.id.txtTitle));
    }
}
