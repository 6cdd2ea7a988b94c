/*
 * Robolectric tests drive the warning and appreciation card screens against a local test server: a
 * class's students with per-colour counts, a student's card list hosted in FragmentHolderActivity,
 * the card detail, and the new-card form. Screens are reached through intents built by helpers of
 * other test classes (class timetable period option, notification inbox, search dot) or through
 * the intent the previous screen started. Every open waits for the server's loads before anything
 * is asserted. Tests edit the server's store between steps so that a later load sees data that
 * changed meanwhile.
 */
package com.bravibex.ui;

import static com.bravibex.ui.AllTeacherTimeTableActivityTest.classPeriodOption;
import static com.bravibex.ui.SearchStudentActivityTest.fromDot;
import static com.bravibex.ui.TimeTableActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.Fragment.NewWarningCardFragment;
import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The warning and appreciation cards: a class's students, a list of cards, a card. */
@RunWith(RobolectricTestRunner.class)
public class WarningCardsTest {

    /**
     * Started anew before each test and stopped after it; tests change its store directly to shape
     * what the screens load.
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

    /**
     * Runs the activity through setup and then waits on TestServer until its loads are done, so
     * the views already hold server data when the caller reads them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestServer.awaitLoaded();
        return activity;
    }

    /**
     * Takes the intent that the previous screen started and checks that it names the expected
     * screen. It then opens that same intent, so the extras the previous screen put in carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The class's students, as the class timetable's card option of a period opens them (6 Warning, 7 Appreciation). */
    private static Intent students(int option) throws Exception {
        // Delegates to AllTeacherTimeTableActivityTest's helper; the option number picks the card
        // type, 6 or 7.
        return classPeriodOption(option, StudentWarningCardListActivity.class);
    }

    /** The screen that a tap on the row of the card notifications starts (Dashboard "Notifications", category Cards). */
    private static Intent fromInbox(int row, Class<? extends Activity> screen) throws Exception {
        // Opens the inbox, filters it to the card category and taps the given row. It then hands
        // back what nextStarted yields for the expected screen.
        NotificationActivity inbox = NotificationActivityTest.open();
        NotificationActivityTest.category(inbox, R.id.action_cards);
        list(inbox, R.id.recyclerNotification).getChildAt(row).performClick();
        return nextStarted(inbox, screen);
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls. The 480 by 1600 area leaves room for the
        // three rows the tests read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View root, int id) {
        // Assumes the id names a TextView under root; any other view type fails the cast.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view, so views outside the content area can be read too.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void aClassesStudentsShowTheTeachersCardsPerColourAndOpenTheStudentsCards() throws Exception {
        // Option 6 opens the Warning cards of the class.
        StudentWarningCardListActivity students = open(StudentWarningCardListActivity.class, students(6));
        RecyclerView rows = list(students, R.id.recyclerStudents);
        assertEquals(3, rows.getAdapter().getItemCount());
        View aarav = rows.getChildAt(0);
        assertEquals("Aarav Shah", text(aarav, R.id.txt_student_name));
        assertEquals("5-A", text(aarav, R.id.txt_class_name));
        ViewGroup colours = aarav.findViewById(R.id.layoutWCardColor);
        // The colour counts cover only the signed-in teacher's cards, so each colour of Aarav
        // shows 1.
        assertEquals("Yellow(1)", text(colours.getChildAt(0), R.id.txtColorCount)); // not Brian Dsouza's
        assertEquals("Red(1)", text(colours.getChildAt(1), R.id.txtColorCount));

        aarav.findViewById(R.id.imgKid).performClick();
        Intent slider = shadowOf(students).getNextStartedActivity();
        assertEquals(ImageSlideActivtiy.class.getName(), slider.getComponent().getClassName());
        // The photo tap starts the image slider, and the first image URL is the server's base URL
        // plus the student's picture path.
        assertEquals(server.getBaseUrl() + "Pics/GVS/101.png", slider.getStringArrayListExtra("BraviBex.intent.extra.IMAGES").get(0));

        aarav.performClick();
        // A tap on the row itself opens the student's card list, with the student header shown.
        FragmentHolderActivity issued = next(students, FragmentHolderActivity.class);
        assertEquals("Warning Cards", issued.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, issued.findViewById(R.id.layoutStudentDetail).getVisibility());
        assertEquals("Aarav Shah", text(issued, R.id.txtName));
        assertEquals("GVS-101", text(issued, R.id.txtAdmissionCode));
        RecyclerView cards = list(issued, R.id.recyclerPreviousWork);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Anita Rao", text(cards.getChildAt(0), R.id.txtCardFor));
        assertEquals("Homework not done three times", text(cards.getChildAt(0), R.id.txtReason));

        // Empties the card table, so the reload that follows returns no cards.
        server.getStore().add("WarningCards", new JsonArray()); // withdrawn meanwhile
        cards.getChildAt(0).performClick(); // its details come back OK: the list loads again
        // Robolectric never returns a result by itself. Delivering RESULT_OK with the detail's
        // intent is what makes the list load again, and awaitLoaded then waits for that load.
        shadowOf(issued).receiveResult(shadowOf(issued).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestServer.awaitLoaded();
        // With no cards, the empty-state layout is shown and the adapter holds nothing.
        assertEquals(View.VISIBLE, issued.findViewById(R.id.relative_no_record).getVisibility());
        assertEquals(0, cards.getAdapter().getItemCount());
    }

    @Test
    public void aTeachersCardsOpenTheCardTapped() throws Exception {
        // the newest: "You gave Aarav Shah a warning card."
        FragmentHolderActivity host = open(FragmentHolderActivity.class, fromInbox(0, FragmentHolderActivity.class));
        RecyclerView cards = list(host, R.id.recyclerPreviousWork);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Diya Patel (5-A)", text(cards.getChildAt(2), R.id.txtCardFor));

        cards.getChildAt(1).performClick();
        // Built directly rather than through open, so the fields are read right after setup with
        // no wait on TestServer.
        WarningCardDetailActivity card = Robolectric.buildActivity(WarningCardDetailActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Red", text(card, R.id.txtColorName));
        assertEquals("Aarav Shah (5-A)", text(card, R.id.txt_student_name));
        assertEquals("Anita Rao", text(card, R.id.txt_teacher_name));
        assertEquals("Disturbed the class during the test", text(card, R.id.txtReason));
    }

    /** Kabir Joshi's appreciation cards, as his parent's notification of one opens them. */
    private Intent kabirsCards() throws Exception {
        // Switches the session to a parent (UserType "2") of student 103 and adds a card
        // notification addressed to that parent. The test expects this notification in row 0 of
        // the card category.
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "UserType", "2");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "ParentId", "203");
        SessionUtils.setValue(RuntimeEnvironment.getApplication(), "StudentId", "103");
        server.getStore().getAsJsonArray("Notifications").add(JsonParser.parseString("{\"Id\": 28, \"UserId\": 203, \"UserTypeId\": 2,"
                + " \"IsRead\": false, \"Message\": \"Kabir Joshi got an appreciation card.\", \"Date\": \"Dec 15 2026 11:30AM\","
                + " \"Type\": {\"CategoryId\": 1, \"ColorCode\": \"#FFE0B2\"}, \"Data\": {\"TypeId\": 13, \"Id\": 5}}"));
        return fromInbox(0, FragmentHolderActivity.class);
    }

    /** The new-card screen that the list's add item opens, with the colour and the reason filled in. */
    private static FragmentHolderActivity newCard(IntentForResult issue, int colour, String reason) throws Exception {
        // Opening waits for the form's loads, so the spinner has its colours before the selection
        // is set.
        FragmentHolderActivity form = open(FragmentHolderActivity.class, issue.intent);
        ((Spinner) form.findViewById(R.id.spinColor)).setSelection(colour);
        ((EditText) form.findViewById(R.id.edtReason)).setText(reason);
        return form;
    }

    @Test
    public void aStudentsCardsOfferANewCardWithThePermissionAndReloadWithTheCardIssued() throws Exception {
        // Built first, while the session is still the teacher's, before kabirsCards switches it to
        // the parent.
        Intent counts = students(7); // the teacher's appreciation cards per colour
        Intent cards = kabirsCards();
        FragmentHolderActivity host = open(FragmentHolderActivity.class, cards);
        assertEquals("Appreciation Cards", host.getSupportActionBar().getTitle());
        assertEquals("Won the science quiz", text(list(host, R.id.recyclerPreviousWork).getChildAt(0), R.id.txtReason));
        // Menu item 1 is the add-card item, which appears only while issuing is permitted.
        assertNotNull(((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(1));

        shadowOf(host).clickMenuItem(1);
        IntentForResult issue = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(NewWarningCardFragment.TAG, issue.intent.getStringExtra("BraviBex.intent.extra.frag_tag"));
        // Colour index 1 is Blue, as the check of the issued card shows.
        FragmentHolderActivity form = newCard(issue, 1, "Neat notebook");
        form.findViewById(R.id.btnSubmit).performClick();
        // Finishing is the form's sign that the submit succeeded; RESULT_OK is then checked on it.
        TestServer.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Hands the form's result to the list by hand, which starts the reload awaited next.
        shadowOf(host).receiveResult(issue.intent, Activity.RESULT_OK, null);
        TestServer.awaitLoaded();
        View issued = list(host, R.id.recyclerPreviousWork).getChildAt(1);
        // The new card sits at position 1, dated today in the list's "MMM dd, yyyy" format.
        // Joining the four fields checks them all in one assertion.
        assertEquals("Blue Anita Rao Neat notebook " + DateUtils.getCurrentDate("MMM dd, yyyy"), String.join(" ", text(issued, R.id.txtColorName),
                text(issued, R.id.txtCardFor), text(issued, R.id.txtReason), text(issued, R.id.txtDate)));
        // Opened after the card was issued, so Kabir (row 2) now counts one Blue card.
        View kabir = list(open(StudentWarningCardListActivity.class, counts), R.id.recyclerStudents).getChildAt(2);
        assertEquals("Blue(1)", text(((ViewGroup) kabir.findViewById(R.id.layoutWCardColor)).getChildAt(1), R.id.txtColorCount));

        // With CardIssuePermission "0", reopening the same list leaves out the add item.
        SessionUtils.setValue(host, "CardIssuePermission", "0");
        host = open(FragmentHolderActivity.class, cards);
        assertNull(((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(1));
    }

    @Test
    public void aNewCardNeedsAReasonAndAKnownStudent() throws Exception {
        FragmentHolderActivity host = open(FragmentHolderActivity.class, kabirsCards());
        shadowOf(host).clickMenuItem(1);
        // A reason of one space counts as empty, and the toast is checked at once without waiting
        // on the server.
        FragmentHolderActivity form = newCard(shadowOf(host).getNextStartedActivityForResult(), 0, " ");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edtReason)).setText("Kind to all");
        // Removes Kabir's entry from the store, so the server answers that the student is unknown.
        server.getStore().getAsJsonArray("Students").remove(2); // Kabir has left since
        form.findViewById(R.id.btnSubmit).performClick();
        TestServer.awaitLoaded();
        assertEquals("Student not found.", ShadowToast.getTextOfLatestToast());
        // A failed submit keeps the form open with the entered values.
        assertFalse(form.isFinishing());

        // With no active network, the submit stops with the no-network toast before any request is
        // made.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(form.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFoundStudentsCardsShowThemWhoeverGaveThem() throws Exception {
        // Reached through the student search; the list shows cards from every teacher, three here
        // including Brian Dsouza's.
        RecyclerView cards = list(open(FragmentHolderActivity.class, fromDot("aarav", 3, FragmentHolderActivity.class)), R.id.recyclerPreviousWork);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("Brian Dsouza", text(cards.getChildAt(2), R.id.txtCardFor));
    }

    @Test
    public void aNotificationOpensTheCardByItsId() throws Exception {
        // "Aarav Shah got a warning card.": the card 1
        WarningCardDetailActivity card = open(WarningCardDetailActivity.class, fromInbox(2, WarningCardDetailActivity.class));
        // Row 2 of the card notifications carries the id of card 1, whose fields the detail shows.
        assertEquals("Yellow", text(card, R.id.txtColorName));
        assertEquals("Aarav Shah (5-A)", text(card, R.id.txt_student_name));
        assertEquals("Homework not done three times", text(card, R.id.txtReason));
    }

    @Test
    public void cardsLeftBeforeTheirAnswerLandsCloseQuietly() throws Exception {
        // Delegates the whole check to TestServer.leftBeforeTheAnswer, using the intent for the
        // inbox's first card notification.
        TestServer.leftBeforeTheAnswer(fromInbox(0, FragmentHolderActivity.class));
    }

    private static void assertNoNetwork(Class<? extends Activity> screen, Intent intent) {
        // Clears earlier toasts, so the latest toast can only come from this screen's setup.
        ShadowToast.reset();
        Robolectric.buildActivity(screen, intent).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCardIssuedAnUnknownCardAndNoNetwork() throws Exception {
        Intent appreciation = students(7);
        StudentWarningCardListActivity students = open(StudentWarningCardListActivity.class, appreciation);
        // Aarav holds no appreciation cards, so his list opens empty.
        list(students, R.id.recyclerStudents).getChildAt(0).performClick(); // Aarav has none
        Intent none = shadowOf(students).getNextStartedActivity();
        FragmentHolderActivity host = open(FragmentHolderActivity.class, none);
        assertEquals(View.VISIBLE, host.findViewById(R.id.relative_no_record).getVisibility());
        assertEquals("No card issued.", text(host, R.id.empty_text));

        // The intent is taken before the card is deleted, since the notification still points at
        // card 1.
        Intent card = fromInbox(2, WarningCardDetailActivity.class);
        server.getStore().getAsJsonArray("WarningCards").remove(0); // the card 1 is gone since
        open(WarningCardDetailActivity.class, card);
        assertEquals("Card not found.", ShadowToast.getTextOfLatestToast());

        // With the network cut, each saved intent is reopened, and each of the three screens shows
        // the no-network toast on setup.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNoNetwork(StudentWarningCardListActivity.class, appreciation);
        assertNoNetwork(FragmentHolderActivity.class, none);
        assertNoNetwork(WarningCardDetailActivity.class, card);
    }
}
