/*
 * Robolectric tests for the bus trip screen and the live tracking map it opens, run against a test
 * school server that is started before each test and stopped after it. Most tests reach the trip
 * screen the way a user does: they click the dashboard's bus trip button and build the activity
 * from the intent that click started, so the extras are exactly what the dashboard sends. The
 * tracking screen is reached the same way from the trip's track button. Tests edit the server's
 * JSON store to add location points or empty collections, then poll with TestServer.await until
 * the UI shows the answer. They idle or advance the main looper so that map callbacks and the
 * timed refresh run.
 */
package com.bravibex.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravibex.R;
import com.bravibex.TestServer;
import com.bravibex.server.SchoolServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BusTripActivityTest {

    /**
     * Tests share this server through its store: what they add or replace there is what the
     * screens receive on their next request.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so the requests the screens make during setup()
        // have a server to answer them.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when a test fails, so the server never outlives its test.
        server.stop();
    }

    /**
     * Gives the trip screen the dashboard's own intent and extras, so these tests also cover what
     * the dashboard passes along; setup() takes the activity through create, start and resume.
     */
    private static BusTripActivity openTripFromDashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnBusTrip).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once.
        return Robolectric.buildActivity(BusTripActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the track button and builds the tracking screen from the intent it started, taking it
     * through the full lifecycle.
     */
    private static BusTrackingActivity track(BusTripActivity trip) {
        trip.findViewById(R.id.btnTrack).performClick();
        return Robolectric.buildActivity(BusTrackingActivity.class, shadowOf(trip).getNextStartedActivity()).setup().get();
    }

    /** The stand-in map the screen draws on. */
    private static GoogleMap mapOf(Activity tracking) {
        // A lambda can only capture effectively final locals, so the callback stores the map in
        // the slot of a one-element array.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // Without idling the looper, the ready callback has not run yet and this helper would
        // return null.
        shadowOf(getMainLooper()).idle();
        return map[0];
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Appends a point for trip 1 to the server's LocationLog, which the tracking screen reads on
     * its next fetch; location is a "lat,lng" string, and later tests pass an empty one to mean no
     * position.
     */
    private void logPoint(String location, String time) {
        JsonObject point = new JsonObject();
        point.addProperty("TripId", 1);
        point.addProperty("Location", location);
        point.addProperty("DateTimeAtDt", time);
        server.getStore().getAsJsonArray("LocationLog").add(point);
    }

    /**
     * Requiring exactly one marker also checks that the previous marker was cleared before the new
     * one was drawn.
     */
    private static void awaitMarker(GoogleMap map, String title) throws Exception {
        TestServer.await(() -> map.markers.size() == 1 && title.equals(map.markers.get(0).title));
    }

    @Test
    public void showsTheTripAndTracksTheBusLiveEvery15Seconds() throws Exception {
        BusTripActivity trip = openTripFromDashboard();
        // The trip details arrive asynchronously, so the text views are read only after the
        // server's answers have loaded.
        TestServer.awaitLoaded();
        assertEquals("KA-01-1234", trip.getSupportActionBar().getTitle());
        assertEquals("Indiranagar - Koramangala", text(trip, R.id.txtRouteName));
        assertEquals("Ramesh Kumar", text(trip, R.id.txtDriverName));
        assertEquals("Dec 15 2026  7:30AM", text(trip, R.id.txtStartTime));
        assertEquals(trip.getString(R.string.bus_status_on_trip), text(trip, R.id.txtTripStatus));

        BusTrackingActivity tracking = track(trip);
        GoogleMap map = mapOf(tracking);
        // The point is logged with the time as "7:40AM" style text, but the marker title has a
        // space before AM, so the screen reformats the time before using it.
        awaitMarker(map, "Dec 15 2026  7:40 AM");
        assertEquals("Bus No :KA-01-1234", text(tracking, R.id.txt_bus_number));
        // The camera centres on the newest point at zoom 15.
        assertEquals(12.9611, map.camera.target.latitude, 1e-9);
        assertEquals(77.6387, map.camera.target.longitude, 1e-9);
        assertEquals(15f, map.camera.zoom, 0f);

        // Logged as "7:50AM"; the awaited title "7:50 AM" shows the same reformatting as the first
        // marker.
        logPoint("12.9500,77.6300", "Dec 15 2026  7:50AM");
        // Advancing the looper clock by 15 seconds fires the periodic refresh, which fetches the
        // point just logged.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        awaitMarker(map, "Dec 15 2026  7:50 AM");
        // "12.9500" parses to 12.95, so the camera has moved to the new point.
        assertEquals(12.95, map.camera.target.latitude, 1e-9);
    }

    /**
     * Pressing refresh fetches at once instead of waiting for the timer; a newest point with no
     * location brings up the "No data found." dialog, and OK on that dialog closes the screen.
     */
    @Test
    public void refreshShowsTheLatestPointAndNoDataClosesTheMap() throws Exception {
        BusTrackingActivity tracking = track(openTripFromDashboard());
        GoogleMap map = mapOf(tracking);
        awaitMarker(map, "Dec 15 2026  7:40 AM");

        logPoint("12.9400,77.6280", "Dec 15 2026  8:00AM");
        shadowOf(tracking).clickMenuItem(R.id.action_refresh);
        awaitMarker(map, "Dec 15 2026  8:00 AM");

        // An empty location string counts as no data, even though the record has a time.
        logPoint("", "Dec 15 2026  8:05AM");
        shadowOf(tracking).clickMenuItem(R.id.action_refresh);
        // The dialog appears only after the fetch returns, so the test polls for it rather than
        // checking once.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No data found.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted, before finishing is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void aRefreshBeforeTheMapIsReadyAsksAndTheMapThenShowsThePoint() throws Exception {
        BusTripActivity trip = openTripFromDashboard();
        trip.findViewById(R.id.btnTrack).performClick();
        // Only create() runs, so the map-ready callback has not been delivered when refresh is
        // pressed.
        BusTrackingActivity tracking = Robolectric.buildActivity(BusTrackingActivity.class, shadowOf(trip).getNextStartedActivity())
                .create().get(); // the map is handed over on the next turn of the loop
        // Refresh is pressed with no map available; the test expects the fetched point to be drawn
        // once mapOf idles the looper and hands the map over.
        shadowOf(tracking).clickMenuItem(R.id.action_refresh);
        awaitMarker(mapOf(tracking), "Dec 15 2026  7:40 AM");
    }

    @Test
    public void drawsTheWholeRouteOfATripThatHasEnded() throws Exception {
        // Built by hand instead of through the dashboard, so it can name trip 2 and set IS_ON_TRIP
        // to false, which makes the tracking screen draw the whole route instead of following the
        // bus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusTripActivity.class)
                .putExtra("BraviBex.intent.extra.BUS_NUMBER", "KA-01-1234").putExtra("BraviBex.intent.extra.BUS_ID", 1)
                .putExtra("BraviBex.intent.extra.TRIP_ID", 2).putExtra("BraviBex.intent.extra.ROUTE_ID", "1")
                .putExtra("BraviBex.intent.extra.IS_ON_TRIP", false);
        BusTrackingActivity tracking = track(Robolectric.buildActivity(BusTripActivity.class, intent).setup().get());
        GoogleMap map = mapOf(tracking);
        // The route draws its markers asynchronously; waiting for all three avoids reading a
        // half-drawn map.
        TestServer.await(() -> map.markers.size() == 3);

        // the point recorded without a position is left out; the first and the last carry the icons
        Marker start = map.markers.get(0);
        assertEquals("Dec 14 2026 02:30PM", start.title);
        assertEquals(R.drawable.route_start, start.icon.resId);
        assertEquals("Dec 14 2026 02:45PM", map.markers.get(1).title);
        // Points between the start and the end keep the default marker, so icon is null.
        assertNull(map.markers.get(1).icon);
        assertEquals("Dec 14 2026 03:20PM", map.markers.get(2).title);
        assertEquals(R.drawable.route_end, map.markers.get(2).icon.resId);
        assertEquals(12.9719, map.markers.get(2).position.latitude, 1e-9);
        // The camera sits midway between 12.9352 and 12.9719, that is at 12.95355, and longitude
        // (77.6245 + 77.6412) / 2 = 77.63285.
        assertEquals((12.9352 + 12.9719) / 2, map.camera.target.latitude, 1e-9);
        assertEquals((77.6245 + 77.6412) / 2, map.camera.target.longitude, 1e-9);
        assertEquals("Bus No :KA-01-1234", text(tracking, R.id.txt_bus_number));
    }

    @Test
    public void listsTheRouteStudentsAndCallsOneOnceThePermissionIsGranted() throws Exception {
        BusTripActivity trip = openTripFromDashboard();
        ((TabLayout) trip.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = trip.findViewById(R.id.recyclerTrips);
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        // Measuring and laying out make the RecyclerView create its child views; without this,
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The child order checks that the list keeps the order in which the server returned the
        // students.
        assertEquals("Diya Patel", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("Aarav Shah", ((TextView) list.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        assertEquals("Meera Nair", ((TextView) list.getChildAt(2).findViewById(R.id.txtName)).getText().toString());

        // The phone icon is tapped while CALL_PHONE is not granted, so the screen asks for the
        // permission instead of calling.
        list.getChildAt(0).findViewById(R.id.imgPhone).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(trip).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; reading it here takes
        // it off the queue, so the next read returns the call intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(trip).getNextStartedActivity().getAction());

        // Robolectric does not answer the request itself: the test grants the permission to the
        // application and then delivers the result by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        trip.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The call is started from work posted to the looper, and one second of looper time lets
        // it run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent call = shadowOf(trip).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the first student's record, matching the row whose icon was
        // tapped.
        assertEquals("tel:9876500102", call.getDataString());
    }

    @Test
    public void leavingBeforeTheRouteStudentsCame() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.btnBusTrip).performClick();
        // The dashboard's intent is handed over so the trip screen gets the same extras it would
        // in normal use.
        TestServer.leftBeforeTheAnswer(shadowOf(dashboard).getNextStartedActivity()); // the trip's and the students' calls fail after the screen has gone
    }

    /**
     * Three cases in turn: a route with no students, a missing trip and route, and no network.
     */
    @Test
    public void showsAnEmptyRouteTheServersMessageAndNoNetwork() throws Exception {
        // JsonObject.add replaces an existing member of the same name, so the store now holds an
        // empty student list.
        server.getStore().add("RouteStudents", new JsonArray());
        BusTripActivity trip = openTripFromDashboard();
        TestServer.await(() -> trip.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);

        // With trips and routes emptied, the next trip screen shows one toast for each lookup that
        // failed.
        server.getStore().add("Trips", new JsonArray());
        server.getStore().add("Routes", new JsonArray());
        BusTripActivity missing = openTripFromDashboard();
        TestServer.await(() -> ShadowToast.showedToast("Trip not found.") && ShadowToast.showedToast("Route not found."));
        // Clears the toasts so that the count below includes only those raised by the tracking
        // screen.
        ShadowToast.reset();
        track(missing);
        TestServer.await(() -> ShadowToast.shownToastCount() == 2); // the map asks twice as it opens
        assertTrue(ShadowToast.showedToast("Trip not found."));

        // A null active network makes the app treat itself as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ShadowToast.reset();
        BusTripActivity offlineTrip = openTripFromDashboard();
        // Checked without waiting, so both offline toasts appear during setup(), before any
        // request goes out.
        assertEquals(2, ShadowToast.shownToastCount()); // the trip and the students
        BusTrackingActivity offline = track(offlineTrip);
        assertEquals(offline.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Offline, the map is still handed over but nothing is drawn on it.
        assertTrue(mapOf(offline).markers.isEmpty());
    }
}
