/*
 * Robolectric tests of the work and notice details screen and of the screens it opens, all run
 * against a local test server whose JSON store the tests both read and change. Most tests reach
 * the details through a real list (previous works, pending approvals, student notices or the
 * notification inbox) and build the screen from the intent that tapping a row would start. They
 * then act on the screen and check its views, the store and the toasts. Server calls run
 * asynchronously, so results are awaited with TestServer.await or awaitLoaded, and the main looper
 * is idled after taps. The session keys written through SessionUtils choose the signed-in role, so
 * a test can switch from teacher to student partway through.
 */
package com.bravibex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The work and notice details: from a list's extras, loaded by id, the actions on them, the
 * attachments, and the image slider they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailsActivityTest {

    /**
     * A new server per test; rows changed or removed through row() stay within one test.
     */
    private SchoolServer server;
    /**
     * Robolectric's application context, where SessionUtils keeps the session values the screens
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // Runs any main-thread work still queued before the server stops, so pending callbacks run
        // while it is still up.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Scans the table for the first row whose key equals id and returns the live object, so
     * changing it changes what the server serves; it returns null when no row matches, which the
     * delete tests check.
     */
    private JsonObject row(String table, String key, int id) {
        for (JsonElement row : server.getStore().getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The class's previous works, from the timetable's work option (rows: works 3, 2, 1). */
    private static HomeworkTabActivity previousWorks() throws Exception {
        HomeworkTabActivity tabs = Robolectric.buildActivity(HomeworkTabActivity.class, WorkListsTest.workOption()).setup().get();
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.awaitLoaded();
        return tabs;
    }

    /** The dashboard's pending approvals, work 3 made pending too (rows: works 3, 2). */
    private Activity pendingApprovals() throws Exception {
        // ApprovalStatus 0 marks a work as pending; after the actions below, 1 means approved and
        // 2 rejected.
        row("Works", "WorkId", 3).addProperty("ApprovalStatus", 0);
        return WorkListsTest.fromDashboard(R.id.btnPendingWork);
    }

    /** What the tap on the list's row starts. */
    private static Intent tapRow(Activity screen, int list, int index) {
        RecyclerView rows = screen.findViewById(list);
        rows.measure(0, 0);
        // The height of 6000 lays out every row, so the index can reach past the first screen of
        // rows.
        rows.layout(0, 0, 480, 6000);
        rows.getChildAt(index).performClick();
        // A row click may post its work, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static ViewDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(ViewDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // The text is trimmed, so leading or trailing whitespace in a bound text does not affect
        // the comparisons.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View attachment(Activity activity, int index) {
        // Each attachment is a container inside linearImage whose first child takes the tap; for
        // work 1, index 0 is the worksheet PDF, and 1 and 2 are its two images.
        return ((ViewGroup) ((LinearLayout) activity.findViewById(R.id.linearImage)).getChildAt(index)).getChildAt(0);
    }

    private void signInAsStudent() {
        // Role and type 2 with student 101 make the app treat the user as that student; 101 is the
        // id the SeenBy and SubmittedBy checks look for.
        SessionUtils.setValue(app, "UserRole", "2");
        SessionUtils.setValue(app, "UserType", "2");
        SessionUtils.setValue(app, "StudentId", "101");
        SessionUtils.setValue(app, "Entity", "Student");
        SessionUtils.setValue(app, "EntityId", "101");
    }

    private void registerPdfViewer() throws Exception {
        // Registers an activity that handles VIEW for application/pdf, so a downloaded PDF has an
        // app to open it in.
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static void menuAction(Activity activity, int itemId) {
        // The toolbar menu is built through posted work, so the looper is idled before the item is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Asserting visibility first makes the test fail if the signed-in role hides the item,
        // rather than running a hidden action.
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        // Item ids 1, 2 and 3 are the delete, comments and seen actions, as the tests below use
        // them.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the confirm's message before pressing the positive button, so the test fails if a
        // different dialog is showing.
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void offline(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void showsAWorkAndANoticeFromTheExtrasOfTheirLists() throws Exception {
        // Previous works are listed newest first as 3, 2 and 1, so row 2 is work 1 with its three
        // attachments.
        ViewDetailsActivity work = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));
        assertEquals("Homework", work.getSupportActionBar().getTitle());
        assertEquals("Parts of a plant", text(work, R.id.txtTitleDetail));
        assertEquals("Label the parts of a plant on the worksheet.", text(work, R.id.txtContent));
        assertEquals("Due Date", text(work, R.id.txtlblTime));
        assertEquals("Dec 17, 2026", text(work, R.id.txtTime));
        assertEquals("Dec 10, 2026", text(work, R.id.txtCreatedDate));
        assertEquals("Science", text(work, R.id.txtSubject));
        assertEquals("Anita Rao", text(work, R.id.txtTeacher));
        assertEquals("5-A", text(work, R.id.txtClass));
        assertEquals(3, ((LinearLayout) work.findViewById(R.id.linearImage)).getChildCount());
        assertEquals("Click here to download solution", text(work, R.id.textDownload));
        assertEquals(View.GONE, work.findViewById(R.id.btnSave).getVisibility());

        // a student's notices, rows: notices 3, 2, 1
        ViewDetailsActivity notice = open(tapRow(WorkListsTest.fromDashboard(R.id.btnStudentNotices), R.id.recyclerPreviousWork, 2));
        assertEquals("Sent to School", text(notice, R.id.txtSendTo));
        assertEquals("Winter break", text(notice, R.id.txtTitleDetail));
        assertEquals("Dec 24, 2026", text(notice, R.id.txtTime));
        // llInfo is hidden when the details show a notice.
        assertEquals(View.GONE, notice.findViewById(R.id.llInfo).getVisibility());
        assertEquals(1, ((LinearLayout) notice.findViewById(R.id.linearImage)).getChildCount());
    }

    @Test
    public void loadsAWorkAndANoticeByIdAndAStudentsOpeningMarksThemSeen() throws Exception {
        NotificationActivity inbox = NotificationActivityTest.open(); // row 1: notice 3, row 11: work 1
        ViewDetailsActivity work = open(tapRow(inbox, R.id.recyclerNotification, 11));
        // A work opened by id loads after the screen starts, so the test waits for its title
        // before reading the other fields.
        TestServer.await(() -> text(work, R.id.txtTitleDetail).equals("Parts of a plant"));
        assertEquals("Label the parts of a plant on the worksheet.", text(work, R.id.txtContent));
        assertEquals("Dec 17, 2026", text(work, R.id.txtTime));
        assertEquals("Dec 10, 2026", text(work, R.id.txtCreatedDate));
        assertEquals("Anita Rao", text(work, R.id.txtTeacher));
        assertEquals(3, ((LinearLayout) work.findViewById(R.id.linearImage)).getChildCount());
        assertEquals(View.VISIBLE, work.findViewById(R.id.textDownload).getVisibility());

        ViewDetailsActivity notice = open(tapRow(inbox, R.id.recyclerNotification, 1));
        TestServer.awaitLoaded();
        assertEquals("NOTICE", notice.getSupportActionBar().getTitle());
        assertEquals("Dec 14, 2026", text(notice, R.id.txtCreatedDate));
        assertEquals("Sent to Students", text(notice, R.id.txtSendTo));
        LinearLayout recipients = notice.findViewById(R.id.txtSendLayout);
        assertEquals("Diya Patel", text(recipients.getChildAt(1), R.id.txt_titile));
        ImageView photo = recipients.getChildAt(0).findViewById(R.id.imgKid);
        // The recipient's photo loads asynchronously, so the test waits for its drawable.
        TestServer.await(() -> photo.getDrawable() != null);

        signInAsStudent();
        // hand-made: the inbox opens works by id, but the seed holds no student notification
        open(new Intent(app, ViewDetailsActivity.class).putExtra("BraviBex.intent.extra.ID", 2).putExtra("BraviBex.intent.extra.CALL_FROM", "Work"));
        // Opening a work as a student adds the student's id to its SeenBy array as the string
        // "101"; JsonArray.contains compares with equals, so the expected element is parsed.
        TestServer.await(() -> row("Works", "WorkId", 2).getAsJsonArray("SeenBy").contains(JsonParser.parseString("101")));
        open(tapRow(WorkListsTest.fromDashboard(R.id.btnStudentNotices), R.id.recyclerPreviousWork, 0));
        JsonElement seen = JsonParser.parseString("{\"Entity\":\"Student\",\"Id\":101}");
        // Notices record a viewer as an object with Entity and Id rather than a bare id, and the
        // expected object is built the same way.
        TestServer.await(() -> row("Notices", "NoticeId", 3).getAsJsonArray("SeenBy").contains(seen));
    }

    @Test
    public void updatesAPreviousWorksDescriptionAndReturnsOk() throws Exception {
        ViewDetailsActivity activity = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 1));
        assertEquals("Update", text(activity, R.id.btnSave));
        ((EditText) activity.findViewById(R.id.edtContent)).setText("<p>Twelve questions on chapter 4.</p>");
        tap(activity, R.id.btnSave);
        // Saving finishes the screen only after the server replies, so the test waits for
        // isFinishing.
        TestServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // dataChanged is a static flag on ViewDetailsActivity, set when a save, approval or delete
        // succeeds.
        assertTrue(ViewDetailsActivity.dataChanged);
        assertEquals("<p>Twelve questions on chapter 4.</p>", row("Works", "WorkId", 2).get("Description").getAsString());
    }

    @Test
    public void approvesAndRejectsAPendingWork() throws Exception {
        Activity pending = pendingApprovals();
        // Captured before the approval, so both intents come from the same state of the pending
        // list.
        Intent rejectable = tapRow(pending, R.id.recyclerUnapprovedWork, 0);
        ViewDetailsActivity approving = open(tapRow(pending, R.id.recyclerUnapprovedWork, 1));
        assertEquals("Approve", text(approving, R.id.btnSave));
        tap(approving, R.id.btnSave);
        TestServer.await(approving::isFinishing);
        assertEquals(1, row("Works", "WorkId", 2).get("ApprovalStatus").getAsInt());
        assertTrue(ViewDetailsActivity.dataChanged);

        ViewDetailsActivity rejecting = open(rejectable);
        assertEquals("Reject", text(rejecting, R.id.btnCancel));
        tap(rejecting, R.id.btnCancel);
        TestServer.await(rejecting::isFinishing);
        // Rejecting sets ApprovalStatus to 2, where the approval above set 1.
        assertEquals(2, row("Works", "WorkId", 3).get("ApprovalStatus").getAsInt());
    }

    @Test
    public void deletesAWorkAndANoticeAfterTheConfirm() throws Exception {
        ViewDetailsActivity work = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));
        // The delete item asks for a confirmation; only the positive button sends the request.
        menuAction(work, 1);
        confirm("Do you want to delete work ?");
        TestServer.await(work::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());
        // The row is gone from the store, so row() returns null.
        assertNull(row("Works", "WorkId", 1));

        ViewDetailsActivity notice = open(tapRow(WorkListsTest.fromDashboard(R.id.btnStudentNotices), R.id.recyclerPreviousWork, 1));
        menuAction(notice, 1);
        confirm("Do you want to delete notice ?");
        TestServer.await(notice::isFinishing);
        assertTrue(ViewDetailsActivity.dataChanged);
        assertNull(row("Notices", "NoticeId", 2));
    }

    @Test
    public void opensAttachmentsAndTheSolutionAndCopiesTheDescription() throws Exception {
        registerPdfViewer();
        ViewDetailsActivity activity = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));

        attachment(activity, 2).performClick(); // flower.png, the second image
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlideActivtiy.class.getName(), slider.getComponent().getClassName());
        // The slider gets the URLs of the images only, so the second image in the attachment row
        // is at position 1 in this list.
        ArrayList<String> images = slider.getStringArrayListExtra("BraviBex.intent.extra.IMAGES");
        assertEquals(server.getBaseUrl() + "WorkImages/GVS/flower.png", images.get(1));
        // The start position is the tapped image's index among the images: attachment 2 becomes
        // position 1, because the PDF is left out.
        assertEquals(1, slider.getIntExtra(AppUtils.EXTRA_POSITION, -1));

        File worksheet = new File(Environment.getExternalStorageDirectory(), "BraviBex/plants-worksheet.pdf");
        attachment(activity, 0).performClick();
        // The first open downloads the file, so the test waits until the viewer intent is started.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals(worksheet.getPath(), viewer.getData().getPath());
        // The saved file starts with the PDF header, so the server's real bytes were written, not
        // an empty file.
        assertTrue(new String(Files.readAllBytes(worksheet.toPath())).startsWith("%PDF"));
        assertEquals("Click here to download solution", text(activity, R.id.textDownload));
        // The second open starts the viewer at once, with no wait, because the file already exists
        // on disk.
        attachment(activity, 0).performClick(); // kept: opened again without a download
        assertEquals(worksheet.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

        tap(activity, R.id.textDownload);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("BraviBex/plants-solution.pdf"));
        // After the solution is downloaded, the link text changes from download to view.
        assertEquals("Click here to view solution", text(activity, R.id.textDownload));

        tap(activity, R.id.img_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(row("Works", "WorkId", 1).get("Description").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSliderStartsAtTheTappedImageSwipesSharesAndSaves() throws Exception {
        ViewDetailsActivity details = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));
        attachment(details, 2).performClick();
        // The slider is built from the intent the details started, so it gets the image list and
        // start position.
        ImageSlideActivtiy slider = Robolectric.buildActivity(ImageSlideActivtiy.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Pages load their images asynchronously; both neighbouring pages must have drawables
        // before sharing.
        TestServer.await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.myZoomageView)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.myZoomageView)).getDrawable() != null);

        pager.setCurrentItem(0);
        shadowOf(slider).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        // Sharing wraps the image intent in a chooser; the actual share intent is its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(slider).clickMenuItem(R.id.action_save);
        assertEquals("Image saved to gallery successfully.", ShadowToast.getTextOfLatestToast());
        // Saving writes the current page's image under external storage; the file name joins the
        // folder name with the image's file name, and a length above 0 shows bytes were written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NorthwindAcademy/NorthwindAcademyleaf.png").length() > 0);
    }

    private static boolean loaded(ViewPager pager, String name) {
        // Each page's image view is tagged with its file name, so a page is found by tag,
        // whichever child slot it now holds.
        ImageView page = pager.findViewWithTag(name);
        return page != null && page.getDrawable() != null;
    }

    @Test
    public void theSliderSavesAPageThatLoadsAfterAReloadAndAnUntypedAttachmentShows() throws Exception {
        JsonObject third = new JsonObject();
        third.addProperty("FileName", server.getBaseUrl() + "Pics/GVS/101.png");
        third.addProperty("FileType", "png");
        // Adds a third image to work 1 so that the slider has a page beyond the two that load
        // first.
        row("Works", "WorkId", 1).getAsJsonArray("Attachments").add(third);
        JsonObject untyped = new JsonObject();
        untyped.addProperty("FileName", "notes");
        // This attachment has no FileType, and it must still get its own view in the row.
        row("Works", "WorkId", 1).getAsJsonArray("Attachments").add(untyped);
        ViewDetailsActivity details = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));
        // Five views: the PDF, the three images and the untyped attachment.
        assertEquals(5, ((LinearLayout) details.findViewById(R.id.linearImage)).getChildCount());

        attachment(details, 1).performClick(); // leaf.png, the first of three images
        ImageSlideActivtiy slider = Robolectric.buildActivity(ImageSlideActivtiy.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        TestServer.await(() -> loaded(pager, "leaf.png") && loaded(pager, "flower.png"));
        pager.setCurrentItem(1); // 101.png starts loading
        pager.setCurrentItem(2); // the leaf's page is dropped
        pager.setCurrentItem(1); // and comes back from memory before 101.png lands
        // The test waits until the third image lands after the pages were dropped and restored,
        // then saves it, so saving depends on the page's current image and not on which load
        // finished first.
        TestServer.await(() -> loaded(pager, "101.png"));
        pager.setCurrentItem(2);
        shadowOf(slider).clickMenuItem(R.id.action_save);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NorthwindAcademy/NorthwindAcademy101.png").exists());
    }

    @Test
    public void showsTheServersMessageAFailedDownloadAndNoNetwork() throws Exception {
        ViewDetailsActivity rejecting = open(tapRow(pendingApprovals(), R.id.recyclerUnapprovedWork, 0));
        // The work is removed from the store after the screen has opened, so the reject request
        // names an id the server no longer has.
        server.getStore().getAsJsonArray("Works").remove(row("Works", "WorkId", 3));
        tap(rejecting, R.id.btnCancel);
        TestServer.await(() -> "Work not found.".equals(ShadowToast.getTextOfLatestToast()));
        // On the server's refusal the screen shows its message and stays open.
        assertFalse(rejecting.isFinishing());

        // the store lists a file the server doesn't have
        row("Works", "WorkId", 1).getAsJsonArray("Attachments").get(0).getAsJsonObject().addProperty("FileName", "lost.pdf");
        HomeworkTabActivity works = previousWorks(); // rows: works 2, 1, now that 3 is gone
        ViewDetailsActivity work = open(tapRow(works, R.id.recyclerPreviousWork, 1));
        attachment(work, 0).performClick();
        TestServer.await(() -> "Error in downloading the file, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download toasts and leaves no file behind under that name.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BraviBex/lost.pdf").exists());

        // Both intents are taken while still online, because the lists that give them load from
        // the server.
        Intent notice = tapRow(NotificationActivityTest.open(), R.id.recyclerNotification, 1);
        Intent update = tapRow(works, R.id.recyclerPreviousWork, 0);
        // The connectivity service is shared across the app, so going offline through one screen
        // affects every screen opened later.
        offline(work);
        open(notice);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        ViewDetailsActivity updating = open(update);
        // Clears the toast left by opening the notice, so the next check proves the save raised
        // its own no_network toast.
        ShadowToast.reset();
        ((EditText) updating.findViewById(R.id.edtContent)).setText("Offline edit");
        tap(updating, R.id.btnSave);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(updating.isFinishing());
        // The stored description still holds its seeded text, so nothing was sent while offline.
        assertTrue(row("Works", "WorkId", 2).get("Description").getAsString().contains("Ten questions"));
    }

    // ----- the seen lists, comments and homework submission that the details open

    /** The screen the last tap started, once it has loaded. */
    private static <T extends Activity> T openNext(Activity from, Class<T> screen) throws Exception {
        // Checks the started screen's class before building it, so the wrong screen fails here
        // rather than on a missing view.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        TestServer.awaitLoaded();
        return activity;
    }

    private static List<String> listed(Activity activity, int list, int text) {
        ListView rows = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        // Reads every item through the adapter's getView with no recycled view, so all items
        // count, not only the rows laid out on screen.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.add(text(rows.getAdapter().getView(i, null, rows), text));
        }
        return texts;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The student's details of work 1 from the dashboard's student work (the submit button shows). */
    private ViewDetailsActivity studentsWork() throws Exception {
        signInAsStudent();
        // Row 0 of the student's work list is work 1, whose details show the submit button.
        return open(tapRow(WorkListsTest.fromDashboard(R.id.btnStudentWork), R.id.recyclerPreviousWork, 0));
    }

    @Test
    public void theEyeListsWhoHasSeenTheWorkOrTheNotice() throws Exception {
        // Adds another student's id to work 1's SeenBy, so the seen list has two entries.
        row("Works", "WorkId", 1).getAsJsonArray("SeenBy").add(103);
        ViewDetailsActivity work = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));
        menuAction(work, 3);
        WorkSeenActivity workSeen = openNext(work, WorkSeenActivity.class);
        // The seen list shows the students' names in text1 and their class in text2.
        assertEquals(List.of("Aarav Shah", "Kabir Joshi"), listed(workSeen, R.id.listSeen, android.R.id.text1));
        assertEquals(List.of("5-A", "5-A"), listed(workSeen, R.id.listSeen, android.R.id.text2));

        // the teacher's own opening of notice 2 is marked beside Diya's
        ViewDetailsActivity notice = open(tapRow(WorkListsTest.fromDashboard(R.id.btnStudentNotices), R.id.recyclerPreviousWork, 1));
        // Opening the notice as the teacher records a second viewer; the test waits for it before
        // opening the seen list.
        TestServer.await(() -> row("Notices", "NoticeId", 2).getAsJsonArray("SeenBy").size() == 2);
        menuAction(notice, 3);
        NoticeSeenActivity noticeSeen = openNext(notice, NoticeSeenActivity.class);
        assertEquals(List.of("Diya Patel", "Anita Rao"), listed(noticeSeen, R.id.listSeen, android.R.id.text1));
        assertEquals(View.GONE, noticeSeen.findViewById(R.id.relative_no_record).getVisibility());
    }

    @Test
    public void theCommentItemListsTheCommentsOnTheWorkOrTheNoticeAndAddsOne() throws Exception {
        ViewDetailsActivity work = open(tapRow(previousWorks(), R.id.recyclerPreviousWork, 2));
        menuAction(work, 2);
        CommentActivity comments = openNext(work, CommentActivity.class);
        // The work starts with no comments, so the empty panel shows.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.relative_no_record).getVisibility());
        type(comments, R.id.edtComment, "Label the root too.");
        comments.findViewById(R.id.btnSend).performClick();
        // After sending, the list reloads from the server, so the test waits for the new comment's
        // author.
        TestServer.await(() -> listed(comments, R.id.listComments, R.id.txtName).equals(List.of("Anita Rao")));
        assertEquals(List.of("Label the root too."), listed(comments, R.id.listComments, R.id.txtComment));
        assertFalse(listed(comments, R.id.listComments, R.id.txtDate).get(0).isEmpty());
        // A successful send clears the input.
        assertEquals("", text(comments, R.id.edtComment));

        // Switching the session keys mid-test makes later screens act as the student; the earlier
        // screens stay as they are.
        signInAsStudent();
        ViewDetailsActivity notice = open(tapRow(WorkListsTest.fromDashboard(R.id.btnStudentNotices), R.id.recyclerPreviousWork, 1));
        menuAction(notice, 2);
        CommentActivity noticeComments = openNext(notice, CommentActivity.class);
        type(noticeComments, R.id.edtComment, "I will bring my volcano.");
        noticeComments.findViewById(R.id.btnSend).performClick();
        TestServer.await(() -> listed(noticeComments, R.id.listComments, R.id.txtName).equals(List.of("Aarav Shah")));
    }

    @Test
    public void aStudentSubmitsHomeworkThenSeesItAndTheTeachersNotificationShowsIt() throws Exception {
        ViewDetailsActivity details = studentsWork();
        assertEquals("Submit Homework", text(details, R.id.btnSubmitHomework));
        tap(details, R.id.btnSubmitHomework);
        SubmitHomeworkActivity submit = openNext(details, SubmitHomeworkActivity.class);
        type(submit, R.id.edtContent, "Root, stem, leaf and flower labelled.");
        submit.findViewById(R.id.imgCamera).performClick();
        // The camera button asks for a picture with ACTION_GET_CONTENT for a result.
        Intent picker = shadowOf(submit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/8");
        // Registers bytes for the content URI, so the screen can read the picked picture through
        // its content resolver.
        shadowOf(submit.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // Delivers the picked URI as the result, as the system picker would.
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        submit.findViewById(R.id.btnSubmit).performClick();
        // Submitting finishes the screen once the server accepts it.
        TestServer.await(submit::isFinishing);
        assertEquals("Homework submitted.", ShadowToast.getTextOfLatestToast());

        // the student's list now reads it as submitted: the details show the submission
        ViewDetailsActivity again = studentsWork();
        // The work now reads as submitted, so the same button opens the submission instead of the
        // form.
        assertEquals("View Submitted Homework", text(again, R.id.btnSubmitHomework));
        tap(again, R.id.btnSubmitHomework);
        SubmitHomeworkActivity shown = openNext(again, SubmitHomeworkActivity.class);
        assertEquals("Root, stem, leaf and flower labelled.", text(shown, R.id.edtContent));
        assertEquals(1, ((LinearLayout) shown.findViewById(R.id.linearImage)).getChildCount());
        // The submission is shown read-only, with the submit button hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.btnSubmit).getVisibility());

        // type 32, newest in teacher 13's inbox: Meera's homework
        SessionUtils.setValue(app, "UserRole", "3");
        SessionUtils.setValue(app, "UserType", "3");
        SessionUtils.setValue(app, "TeacherId", "13");
        // The inbox row starts SubmitHomeworkActivity directly, and the screen is built from that
        // intent.
        SubmitHomeworkActivity fromInbox = Robolectric.buildActivity(SubmitHomeworkActivity.class,
                tapRow(NotificationActivityTest.open(), R.id.recyclerNotification, 0)).setup().get();
        TestServer.awaitLoaded();
        assertEquals("My school has a big garden and a library.", text(fromInbox, R.id.edtContent));
    }

    @Test
    public void refusesAnEmptyCommentOrHomeworkShowsTheServersMessageAndAnEmptySeenList() throws Exception {
        HomeworkTabActivity works = previousWorks();
        ViewDetailsActivity unseen = open(tapRow(works, R.id.recyclerPreviousWork, 0)); // work 3
        menuAction(unseen, 3);
        // Row 0 is work 3, which nobody has seen, so its seen list shows the empty panel.
        assertEquals(View.VISIBLE, openNext(unseen, WorkSeenActivity.class).findViewById(R.id.relative_no_record).getVisibility());

        ViewDetailsActivity work = open(tapRow(works, R.id.recyclerPreviousWork, 2));
        menuAction(work, 2);
        CommentActivity comments = openNext(work, CommentActivity.class);
        // An empty comment is refused with a toast, before any request is made.
        tap(comments, R.id.btnSend);
        assertEquals("Please enter comment.", ShadowToast.getTextOfLatestToast());

        ViewDetailsActivity details = studentsWork();
        tap(details, R.id.btnSubmitHomework);
        SubmitHomeworkActivity submit = openNext(details, SubmitHomeworkActivity.class);
        // Empty homework is refused the same way, before any request.
        tap(submit, R.id.btnSubmit);
        assertEquals("Please enter homework.", ShadowToast.getTextOfLatestToast());
        row("Works", "WorkId", 1).getAsJsonArray("SubmittedBy").add(101); // from another phone
        type(submit, R.id.edtContent, "Done twice.");
        tap(submit, R.id.btnSubmit);
        // The server refuses a second submission, and the screen stays open with its message.
        TestServer.await(() -> "Homework already submitted.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isFinishing());

        // Removing work 1 makes the server reject a comment on it, and its message is shown as a
        // toast.
        server.getStore().getAsJsonArray("Works").remove(row("Works", "WorkId", 1));
        type(comments, R.id.edtComment, "Still there?");
        tap(comments, R.id.btnSend);
        TestServer.await(() -> "Work not found.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
