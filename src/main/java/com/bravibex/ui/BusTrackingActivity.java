/*
 * Shows on a map where one bus trip's vehicle is, using the trip id passed in the launching
 * intent's extras. The map fragment delivers its map asynchronously. After that, a trip still in
 * progress calls fetchLiveLocation at once and then every 15 seconds through refreshTask on the
 * shared Handler. A finished trip makes a single fetchRouteHistory call that plots every logged
 * point instead. Both requests send the same JSON body and share the loading dialog, map, marker,
 * location and zoomLevel fields. The lifecycle callbacks post or remove refreshTask, so polling
 * follows whether the screen is visible.
 */
package com.bravibex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.ui.activity.BaseActivity;
import base.network.NetworkUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.LocationHelper;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class BusTrackingActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;
    @BindView(R.id.txt_bus_number)
    TextView mTxtBusNumber;
    List<String> items;
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    Cursor cursor = null;
    // Keeps re-posting itself every 15 seconds; replaced by the live refresh task once the map is ready
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(refreshTask, 15000L);
        }
    };
    /**
     * Null until onMapReady assigns it. The live-location callback checks it before drawing, so a
     * response that arrives earlier leaves nothing drawn.
     */
    private GoogleMap map;
    /**
     * Read from the extras and sent as TripId in both request bodies. It stays null when the
     * activity starts without extras.
     */
    private String tripId;
    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * Picks live polling (true) or route history (false). It defaults to true when the extras lack
     * IS_ON_TRIP, and stays false when there are no extras at all.
     */
    private boolean onTrip;
    /**
     * Holds the last Location string read from a log entry, in "lat,lng" form as parseLatLng
     * expects.
     */
    private String location;
    /**
     * Holds the most recently added marker. Route history reads its position to grow the camera
     * bounds.
     */
    private Marker marker;
    /**
     * onMapReady loads data only while this is false.
     */
    private boolean approvalPending = false;
    /**
     * Zoom used when centring on the live position. Each live fetch first copies it from the
     * current camera, so a zoom the user picks survives the 15-second redraws.
     */
    private float zoomLevel = 15.0f;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bus_tracking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setSupportActionBar, because mActionBarToolbar and mTxtBusNumber stay
        // null until they are bound.
        ButterKnife.bind(this);

        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
        getSupportActionBar().setTitle(AppUtils.formatTitle(getString(R.string.bus_trip)));
        // Created before the map is requested, because onMapReady and both fetch methods show and
        // dismiss this dialog.
        loadingDialog = new LoadingDialog(this, "Please wait...");

        // Created on the main thread in onCreate, so every runnable posted to it runs there.
        // onResume posts to it, so it must exist before the first resume.
        handler = new Handler();
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tripId = extras.getString("BraviBex.intent.extra.TRIP_ID");
            if (extras.containsKey("BraviBex.intent.extra.APPROVAL_STATUS"))
                approvalPending = false;
            // An empty BUS_NUMBER leaves the label blank. A successful response later replaces the
            // text with the RegNo from VehicleData.
            if (extras.containsKey("BraviBex.intent.extra.BUS_NUMBER"))
                mTxtBusNumber.setText(!TextUtils.isEmpty(extras.getString("BraviBex.intent.extra.BUS_NUMBER")) ? "Bus Number: " + extras.getString("BraviBex.intent.extra.BUS_NUMBER") : "");
            // Unlike the missing-extras case, a present Bundle without this key counts as on trip.
            onTrip = extras.getBoolean("BraviBex.intent.extra.IS_ON_TRIP", true);
        }

        if (map == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = googleMap;
                    // If no device location is available, the settings prompt is shown, but trip
                    // data still loads below.
                    LocationHelper locationHelper = new LocationHelper(BusTrackingActivity.this);
                    if (locationHelper.canGetLocation()) {
                        LatLng myCoordinates = new LatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
                        CameraUpdateFactory.newLatLngZoom(myCoordinates, 15);
                    } else
                        locationHelper.showSettingsAlert();

                    // Loading starts only here, after map has been assigned, so the first response
                    // has a map to draw on.
                    if (!approvalPending) {
                        loadingDialog.show();
                        if (onTrip) {
                            fetchLiveLocation();

                            // Replaces the placeholder runnable. Each run reads the current zoom,
                            // fetches the live location and reposts itself 15 seconds later while
                            // onTrip is true. onPause, onStop and onDestroy remove whatever
                            // runnable the field holds at that moment, so after this swap they
                            // remove this one.
                            refreshTask = new Runnable() {
                                @Override
                                public void run() {
                                    if (map != null)
                                        zoomLevel = map.getCameraPosition().zoom;

                                    if (zoomLevel < 15)
                                        zoomLevel = 15;

                                    fetchLiveLocation();
                                    // Reschedules itself every 15 seconds while on trip
                                    if (onTrip)
                                        handler.postDelayed(refreshTask, 15 * 1000);
                                }
                            };
                            // Runs the first cycle now instead of waiting the first 15 seconds.
                            refreshTask.run();
                        } else
                            fetchRouteHistory();
                    }
                }
            });
        }

        SessionUtils.refreshSession(this);
        items = new ArrayList<>();

        // Clears the stored timestamp. Each Success response then stores the server's TimeStamp.
        SessionUtils.setTimeStamp(this, "");
    }

    /**
     * Adds the map menu; returning true keeps it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes any pending run, so no fetch is started for an activity that is being destroyed.
        handler.removeCallbacks(refreshTask);
        if (loadingDialog != null)
            loadingDialog.dismiss(this);

        super.onDestroy();
    }

    /**
     * Home closes the screen. Refresh runs one live-location fetch even when onTrip is false; in
     * that case a Success response draws nothing, because the callback also requires onTrip.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.action_refresh:
                fetchLiveLocation();
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the live-location endpoint for the trip and moves a single marker to the first
     * LocationLog entry. Offline, it shows a toast and returns before any dialog or request,
     * leaving the map as it is.
     */
    private void fetchLiveLocation() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // A refresh before the map is handed over keeps the starting zoom.
        if (map != null)
            zoomLevel = map.getCameraPosition().zoom;
        // If showing the dialog throws, the exception is only logged and the request still goes
        // out.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ServerDateTime is always sent empty; DbCon comes from the session. fetchRouteHistory
        // builds the same three fields.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ServerDateTime", "");
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(this));
        jsonObject.addProperty("TripId", tripId);

        // enqueue runs the call asynchronously, so this method returns before any response
        // arrives.
        Call<JsonObject> call = ApiClient.getInstance(this).getApiService().getLiveLocation(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Every branch below dismisses the loading dialog. Only a successful HTTP response
                // with a body and Status "Success" changes the map.
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        // Status is compared ignoring case. "OK" only ends the wait. "Success"
                        // carries location data. Any other value is shown from Message.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            if (loadingDialog != null)
                                loadingDialog.dismiss(BusTrackingActivity.this);

                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            JsonArray jsonArrayLocationLog = response.body().getAsJsonArray("LocationLog");
                            SessionUtils.setTimeStamp(BusTrackingActivity.this, response.body().get("TimeStamp").getAsString());

                            // Only the first entry is used, and only while onTrip is true. An
                            // empty array just dismisses the dialog.
                            if (jsonArrayLocationLog.size() > 0 && onTrip) {
                                JsonObject jsonObjectLocationLog = jsonArrayLocationLog.get(0).getAsJsonObject();

                                location = jsonObjectLocationLog.get("Location").getAsString();
                                // An empty Location opens the no-data dialog, which closes the
                                // activity once acknowledged.
                                if (!TextUtils.isEmpty(location)) {
                                    JsonObject jsonObjectVehicleData = response.body().get("VehicleData").getAsJsonObject();

                                    if (jsonObjectVehicleData != null)
                                        mTxtBusNumber.setText(new StringBuilder().append("Bus No :")
                                                .append(jsonObjectVehicleData.get("RegNo").getAsString()).toString());

                                    if (map != null) {
                                        // Clearing first keeps one marker on the map after each
                                        // 15-second refresh instead of a growing trail.
                                        map.clear();
                                        BitmapDescriptorFactory.fromResource(R.drawable.marker);
                                        // Runs of spaces in DateTimeAtDt are collapsed to one so
                                        // the single-spaced parse pattern matches. The marker
                                        // title is then written with two spaces before the time.
                                        String formattedDate = DateUtils.formatDate("MMM dd yyyy  h:mm a",
                                                DateUtils.parseDate("MMM dd yyyy hh:mma", jsonObjectLocationLog.get("DateTimeAtDt").getAsString().replaceAll(" +", " ")));

                                        marker = map.addMarker(new MarkerOptions()
                                                .position(parseLatLng(jsonObjectLocationLog.get("Location").getAsString())).title(formattedDate));

                                        // A zoom below 5 is replaced with 15; a zoom of 12 is
                                        // kept. This applies the floor before centring on the
                                        // parsed point.
                                        if (zoomLevel < 5)
                                            zoomLevel = 15;
                                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(parseLatLng(jsonObjectLocationLog.get("Location").getAsString()), zoomLevel);
                                        map.animateCamera(cameraUpdate);

                                    }
                                } else {
                                    showNoDataDialog();
                                }
                            }

                            if (loadingDialog != null)
                                loadingDialog.dismiss(BusTrackingActivity.this);
                        } else {
                            if (loadingDialog != null)
                                loadingDialog.dismiss(BusTrackingActivity.this);

                            Toast.makeText(BusTrackingActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show(); // Status neither OK nor Success
                        }

                    } else {
                        if (loadingDialog != null)
                            loadingDialog.dismiss(BusTrackingActivity.this);

                        Toast.makeText(BusTrackingActivity.this, response.message(), Toast.LENGTH_SHORT).show();  // Response body null
                    }
                } else {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(BusTrackingActivity.this);
                    Toast.makeText(BusTrackingActivity.this, response.message(), Toast.LENGTH_SHORT).show(); // Response not successful
                }
            }

            // Fires on a transport or conversion failure rather than an HTTP error. It ends the
            // wait and shows the not-responding message.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null)
                    loadingDialog.dismiss(BusTrackingActivity.this);
                Toast.makeText(BusTrackingActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show(); // Request failed
            }

        });
    }

    /**
     * Splits a "lat,lng" string at the comma: "10.5,20.25" gives LatLng(10.5, 20.25). Null or
     * empty input returns null. Input without a comma, or with non-numeric parts, throws.
     */
    public LatLng parseLatLng(String location) {
        LatLng latLng = null;
        if (!TextUtils.isEmpty(location)) {
            String[] array = location.split(",");
            latLng = new LatLng(Double.parseDouble(array[0]), Double.parseDouble(array[1]));
        }
        return latLng;
    }

    /**
     * Pressing Ok dismisses the dialog and finishes the activity, returning the user to the
     * previous screen.
     */
    private void showNoDataDialog() {

        new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage("No data found.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    /**
     * Fetches the whole logged route of a finished trip, plots one marker per entry with a
     * non-empty Location, then moves the camera to fit them. The offline case shows a toast and
     * returns without a request.
     */
    private void fetchRouteHistory() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown directly here, without the try that fetchLiveLocation wraps around the same call.
        loadingDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ServerDateTime", "");
        jsonObject.addProperty("DbCon", SessionUtils.getDbCon(this));
        jsonObject.addProperty("TripId", tripId);

        Call<JsonObject> call = ApiClient.getInstance(this).getApiService().getRouteHistory(AppUtils.getAuthToken(this), jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            if (loadingDialog != null)
                                loadingDialog.dismiss(BusTrackingActivity.this);

                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            JsonArray jsonArrayLocationLog = response.body().getAsJsonArray("LocationLog");
                            SessionUtils.setTimeStamp(BusTrackingActivity.this, response.body().get("TimeStamp").getAsString());

                            int count = jsonArrayLocationLog.size();
                            // An empty LocationLog leaves the map and camera untouched.
                            if (count > 0) {
                                if (map != null)
                                    map.clear();

                                // A new builder on each call, so bounds from an earlier response
                                // never widen this route's view.
                                LatLngBounds.Builder routeBoundsBuilder = new LatLngBounds.Builder();
                                for (int i = 0; i < count; i++) {
                                    JsonObject jsonObjectLocationLog = jsonArrayLocationLog.get(i).getAsJsonObject();

                                    location = jsonObjectLocationLog.get("Location").getAsString();
                                    if (!TextUtils.isEmpty(location)) {
                                        JsonObject jsonObjectVehicleData = response.body().get("VehicleData").getAsJsonObject();
                                        String dateString = jsonObjectLocationLog.get("DateTimeAtDt").getAsString().replaceAll(" +", " ");
                                        // The raw time is parsed with the two-digit-hour pattern
                                        // and written with a one-digit hour. For example, "Jan 05
                                        // 2020 09:05AM" becomes "Jan 05 2020 9:05AM".
                                        String formattedDate = DateUtils.convertDate("MMM dd yyyy h:mma", dateString, "MMM dd yyyy hh:mma");

                                        if (jsonObjectVehicleData != null)
                                            mTxtBusNumber.setText(new StringBuilder().append("Bus No :")
                                                    .append(jsonObjectVehicleData.get("RegNo").getAsString()).toString());

                                        if (map != null) {
                                            // The first point gets the start icon and the last
                                            // gets the end icon. With count 1, the single point
                                            // gets the start icon, because the i == 0 test comes
                                            // first.
                                            if (i == 0) {
                                                marker = map.addMarker(new MarkerOptions()
                                                        .position(parseLatLng(jsonObjectLocationLog.get("Location").getAsString())).
                                                                title(formattedDate)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_start)));
                                            } else if (i == count - 1) {
                                                marker = map.addMarker(new MarkerOptions()
                                                        .position(parseLatLng(jsonObjectLocationLog.get("Location").getAsString())).
                                                                title(formattedDate)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_end)));
                                            } else
                                                marker = map.addMarker(new MarkerOptions()
                                                        .position(parseLatLng(jsonObjectLocationLog.get("Location").getAsString())).
                                                                title(formattedDate));

                                            if (zoomLevel < 5)
                                                zoomLevel = 15;

                                            // Each plotted marker's position is added, so the
                                            // bounds span exactly the drawn points.
                                            routeBoundsBuilder.include(marker.getPosition());
                                        }
                                    }
                                }
                                LatLngBounds bounds = routeBoundsBuilder.build();
                                // The second argument is padding in pixels, so a zoomLevel of 15
                                // leaves 15 px around the route.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) zoomLevel);

                                map.animateCamera(cu);
                            }

                            if (loadingDialog != null)
                                loadingDialog.dismiss(BusTrackingActivity.this);
                        } else {
                            if (loadingDialog != null)
                                loadingDialog.dismiss(BusTrackingActivity.this);

                            Toast.makeText(BusTrackingActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show(); // Status neither OK nor Success
                        }

                    } else {
                        if (loadingDialog != null)
                            loadingDialog.dismiss(BusTrackingActivity.this);

                        Toast.makeText(BusTrackingActivity.this, response.message(), Toast.LENGTH_SHORT).show();  // Response body null
                    }
                } else {
                    if (loadingDialog != null)
                        loadingDialog.dismiss(BusTrackingActivity.this);
                    Toast.makeText(BusTrackingActivity.this, response.message(), Toast.LENGTH_SHORT).show(); // Response not successful
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (loadingDialog != null)
                    loadingDialog.dismiss(BusTrackingActivity.this);
                Toast.makeText(BusTrackingActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show(); // Request failed
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the 15-second polling while the screen is not in front. Nothing is posted when
        // onTrip is false.
        if (onTrip)
            handler.removeCallbacks(refreshTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling 15 seconds after returning. On the first start this runs before
        // onMapReady, so it posts the placeholder runnable.
        if (onTrip)
            handler.postDelayed(refreshTask, 15 * 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the removal from onPause, so the stopped state also has no pending refresh.
        if (onTrip)
            handler.removeCallbacks(refreshTask);
    }
}
