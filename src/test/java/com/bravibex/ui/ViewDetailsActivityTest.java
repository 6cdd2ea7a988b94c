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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.model.NoticeDetails;
import com.bravibex.model.PreviousWork;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The work and notice details: from a list's extras, loaded by id, the actions on them, the
 * attachments, and the image slider they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailsActivityTest {

    private SchoolServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private JsonObject row(String table, String key, int id) {
        for (JsonElement row : server.getStore().getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private Intent details() {
        return new Intent(app, ViewDetailsActivity.class);
    }

    /** The extras PreviousHomeworkFragment sends for a work of the seed. */
    private Intent fromPreviousWorks(int workId) {
        PreviousWork work = new Gson().fromJson(row("Works", "WorkId", workId), PreviousWork.class);
        return details().putExtra("BraviBex.intent.extra.TYPE", work.getType())
                .putExtra("BraviBex.intent.extra.DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDate(), "MMM dd, yyyy"))
                .putExtra("BraviBex.intent.extra.SELECTED_DATE", DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getSelectedDate(), "MMM dd, yyyy"))
                .putExtra("BraviBex.intent.extra.DESCRIPTION", work.getDescription())
                .putExtra("BraviBex.intent.extra.SUBJECT", work.getSubject())
                .putExtra("BraviBex.intent.extra.TEACHER", work.getTeacher())
                .putExtra("BraviBex.intent.extra.CLASS_NAME", work.getClassName())
                .putExtra("BraviBex.intent.extra.WORK_ID", work.getWorkId())
                .putExtra("BraviBex.intent.extra.APPROVAL_STATUS", work.getApprovalStatus())
                .putExtra("BraviBex.intent.extra.CALL_FROM", PreviousHomeworkFragment.class.getSimpleName())
                .putParcelableArrayListExtra("BraviBex.intent.extra.IMAGES", work.getAttachments())
                .putExtra("BraviBex.intent.extra.enable_comment", work.isCommentEnabled())
                .putExtra("BraviBex.intent.extra.is_solution", work.isSolution())
                .putExtra(AppUtils.EXTRA_SOLUTION_FILE, work.getSolutionFile())
                .putExtra(AppUtils.EXTRA_TITLE, work.getTitle())
                .putExtra("BraviBex.intent.extra.TEACHER_ID", "11")
                .putExtra("BraviBex.intent.extra.is_delete", true);
    }

    /** The extras HomeworkNoticeFragment sends for a notice of the seed (a teacher's session). */
    private Intent fromStudentNotices(int noticeId) {
        NoticeDetails notice = new Gson().fromJson(row("Notices", "NoticeId", noticeId), NoticeDetails.class);
        return details().putExtra("BraviBex.intent.extra.TYPE", "NOTICE")
                .putExtra(AppUtils.EXTRA_TITLE, notice.getTitle())
                .putExtra("BraviBex.intent.extra.DATE", DateUtils.convertDate("MM/dd/yyyy", notice.getDate(), "MMM dd, yyyy"))
                .putExtra("BraviBex.intent.extra.SELECTED_DATE", DateUtils.convertDate("MM/dd/yyyy", notice.getSelectedDate(), "MMM dd, yyyy"))
                .putExtra("BraviBex.intent.extra.DESCRIPTION", notice.getDescription())
                .putExtra("BraviBex.intent.extra.CALL_FROM", PreviousNoticeFragment.class.getSimpleName())
                .putParcelableArrayListExtra("BraviBex.intent.extra.IMAGES", notice.getAttachments())
                .putExtra("extra_entity_for", notice.getEntityFor())
                .putExtra("BraviBex.intent.extra.WORK_ID", notice.getNoticeId())
                .putExtra("BraviBex.intent.extra.APPROVAL_STATUS", true);
    }

    /** The extras the pending-approval list sends for a work of the seed. */
    private Intent fromPendingApprovals(int workId) {
        Intent intent = fromPreviousWorks(workId).putExtra("BraviBex.intent.extra.CALL_FROM", "UnapprovedWorkFragment");
        intent.removeExtra("BraviBex.intent.extra.APPROVAL_STATUS");
        return intent;
    }

    private Intent byId(int id, String callFrom) {
        return details().putExtra("BraviBex.intent.extra.ID", id).putExtra("BraviBex.intent.extra.CALL_FROM", callFrom);
    }

    private static ViewDetailsActivity open(Intent intent) {
        return Robolectric.buildActivity(ViewDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View attachment(Activity activity, int index) {
        return ((ViewGroup) ((LinearLayout) activity.findViewById(R.id.linearImage)).getChildAt(index)).getChildAt(0);
    }

    private void signInAsStudent() {
        SessionUtils.setValue(app, "UserRole", "2");
        SessionUtils.setValue(app, "UserType", "2");
        SessionUtils.setValue(app, "StudentId", "101");
        SessionUtils.setValue(app, "Entity", "Student");
        SessionUtils.setValue(app, "EntityId", "101");
    }

    private void registerPdfViewer() throws Exception {
        ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static void menuAction(Activity activity, int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    private static void confirm(String question) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void offline(Activity activity) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void showsAWorkAndANoticeFromTheExtrasOfTheirLists() {
        ViewDetailsActivity work = open(fromPreviousWorks(1));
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

        ViewDetailsActivity notice = open(fromStudentNotices(1));
        assertEquals("Sent to School", text(notice, R.id.txtSendTo));
        assertEquals("Winter break", text(notice, R.id.txtTitleDetail));
        assertEquals("Dec 24, 2026", text(notice, R.id.txtTime));
        assertEquals(View.GONE, notice.findViewById(R.id.llInfo).getVisibility());
        assertEquals(1, ((LinearLayout) notice.findViewById(R.id.linearImage)).getChildCount());
    }

    @Test
    public void loadsAWorkAndANoticeByIdAndAStudentsOpeningMarksThemSeen() throws Exception {
        ViewDetailsActivity work = open(byId(1, "Work"));
        TestServer.await(() -> text(work, R.id.txtTitleDetail).equals("Parts of a plant"));
        assertEquals("Label the parts of a plant on the worksheet.", text(work, R.id.txtContent));
        assertEquals("Dec 17, 2026", text(work, R.id.txtTime));
        assertEquals("Dec 10, 2026", text(work, R.id.txtCreatedDate));
        assertEquals("Anita Rao", text(work, R.id.txtTeacher));
        assertEquals(3, ((LinearLayout) work.findViewById(R.id.linearImage)).getChildCount());
        assertEquals(View.VISIBLE, work.findViewById(R.id.textDownload).getVisibility());

        ViewDetailsActivity notice = open(byId(3, "Notice"));
        TestServer.awaitLoaded();
        assertEquals("NOTICE", notice.getSupportActionBar().getTitle());
        assertEquals("Dec 14, 2026", text(notice, R.id.txtCreatedDate));
        assertEquals("Sent to Students", text(notice, R.id.txtSendTo));
        LinearLayout recipients = notice.findViewById(R.id.txtSendLayout);
        assertEquals("Diya Patel", text(recipients.getChildAt(1), R.id.txt_titile));
        ImageView photo = recipients.getChildAt(0).findViewById(R.id.imgKid);
        TestServer.await(() -> photo.getDrawable() != null);

        signInAsStudent();
        open(byId(2, "Work"));
        TestServer.await(() -> row("Works", "WorkId", 2).getAsJsonArray("SeenBy").contains(JsonParser.parseString("101")));
        open(fromStudentNotices(3));
        JsonElement seen = JsonParser.parseString("{\"Entity\":\"Student\",\"Id\":101}");
        TestServer.await(() -> row("Notices", "NoticeId", 3).getAsJsonArray("SeenBy").contains(seen));
    }

    @Test
    public void updatesAPreviousWorksDescriptionAndReturnsOk() throws Exception {
        ViewDetailsActivity activity = open(fromPreviousWorks(2));
        assertEquals("Update", text(activity, R.id.btnSave));
        ((EditText) activity.findViewById(R.id.edtContent)).setText("<p>Twelve questions on chapter 4.</p>");
        tap(activity, R.id.btnSave);
        TestServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(ViewDetailsActivity.dataChanged);
        assertEquals("<p>Twelve questions on chapter 4.</p>", row("Works", "WorkId", 2).get("Description").getAsString());
    }

    @Test
    public void approvesAndRejectsAPendingWork() throws Exception {
        ViewDetailsActivity approving = open(fromPendingApprovals(2));
        assertEquals("Approve", text(approving, R.id.btnSave));
        tap(approving, R.id.btnSave);
        TestServer.await(approving::isFinishing);
        assertEquals(1, row("Works", "WorkId", 2).get("ApprovalStatus").getAsInt());
        assertTrue(ViewDetailsActivity.dataChanged);

        ViewDetailsActivity rejecting = open(fromPendingApprovals(3));
        assertEquals("Reject", text(rejecting, R.id.btnCancel));
        tap(rejecting, R.id.btnCancel);
        TestServer.await(rejecting::isFinishing);
        assertEquals(2, row("Works", "WorkId", 3).get("ApprovalStatus").getAsInt());
    }

    @Test
    public void deletesAWorkAndANoticeAfterTheConfirm() throws Exception {
        ViewDetailsActivity work = open(fromPreviousWorks(1));
        menuAction(work, 1);
        confirm("Do you want to delete work ?");
        TestServer.await(work::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());
        assertNull(row("Works", "WorkId", 1));

        ViewDetailsActivity notice = open(fromStudentNotices(2));
        menuAction(notice, 1);
        confirm("Do you want to delete notice ?");
        TestServer.await(notice::isFinishing);
        assertTrue(ViewDetailsActivity.dataChanged);
        assertNull(row("Notices", "NoticeId", 2));
    }

    @Test
    public void opensAttachmentsAndTheSolutionAndCopiesTheDescription() throws Exception {
        registerPdfViewer();
        ViewDetailsActivity activity = open(fromPreviousWorks(1));

        attachment(activity, 2).performClick(); // flower.png, the second image
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlideActivtiy.class.getName(), slider.getComponent().getClassName());
        ArrayList<String> images = slider.getStringArrayListExtra("BraviBex.intent.extra.IMAGES");
        assertEquals(server.getBaseUrl() + "WorkImages/GVS/flower.png", images.get(1));
        assertEquals(1, slider.getIntExtra(AppUtils.EXTRA_POSITION, -1));

        File worksheet = new File(Environment.getExternalStorageDirectory(), "BraviBex/plants-worksheet.pdf");
        attachment(activity, 0).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals(worksheet.getPath(), viewer.getData().getPath());
        assertTrue(new String(Files.readAllBytes(worksheet.toPath())).startsWith("%PDF"));
        assertEquals("Click here to download solution", text(activity, R.id.textDownload));
        attachment(activity, 0).performClick(); // kept: opened again without a download
        assertEquals(worksheet.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

        tap(activity, R.id.textDownload);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("BraviBex/plants-solution.pdf"));
        assertEquals("Click here to view solution", text(activity, R.id.textDownload));

        tap(activity, R.id.img_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(row("Works", "WorkId", 1).get("Description").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSliderStartsAtTheTappedImageSwipesSharesAndSaves() throws Exception {
        ViewDetailsActivity details = open(fromPreviousWorks(1));
        attachment(details, 2).performClick();
        ImageSlideActivtiy slider = Robolectric.buildActivity(ImageSlideActivtiy.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ViewPager pager = slider.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        TestServer.await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.myZoomageView)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.myZoomageView)).getDrawable() != null);

        pager.setCurrentItem(0);
        shadowOf(slider).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(slider).clickMenuItem(R.id.action_save);
        assertEquals("Image saved to gallery successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NorthwindAcademy/NorthwindAcademyleaf.png").length() > 0);
    }

    @Test
    public void showsTheServersMessageAFailedDownloadAndNoNetwork() throws Exception {
        ViewDetailsActivity rejecting = open(fromPendingApprovals(3));
        server.getStore().getAsJsonArray("Works").remove(row("Works", "WorkId", 3));
        tap(rejecting, R.id.btnCancel);
        TestServer.await(() -> "Work not found.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rejecting.isFinishing());

        // the store lists a file the server doesn't have
        row("Works", "WorkId", 1).getAsJsonArray("Attachments").get(0).getAsJsonObject().addProperty("FileName", "lost.pdf");
        ViewDetailsActivity work = open(fromPreviousWorks(1));
        attachment(work, 0).performClick();
        TestServer.await(() -> "Error in downloading the file, please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BraviBex/lost.pdf").exists());

        offline(work);
        open(byId(3, "Notice"));
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        ViewDetailsActivity updating = open(fromPreviousWorks(2));
        ShadowToast.reset();
        ((EditText) updating.findViewById(R.id.edtContent)).setText("Offline edit");
        tap(updating, R.id.btnSave);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(updating.isFinishing());
        assertTrue(row("Works", "WorkId", 2).get("Description").getAsString().contains("Ten questions"));
    }
}
