/*
 * Shows one bus trip. The bus number and on-trip status come from the fragment's arguments, while
 * route, driver and start and end times are fetched from the server using the trip, bus and route
 * ids. The track button passes the trip id, bus number and on-trip flag on to BusTrackingActivity.
 * A loading dialog covers the request and is dismissed on either result or when the view is
 * destroyed; callbacks that arrive after the fragment is removed do nothing.
 */
package com.bravibex.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.ui.BusTrackingActivity;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The TRIP tab of BusTripActivity: the trip's details from the server, and a button that opens
 * the trip on the map (live while on trip, the recorded route otherwise).
 */
public class BusTripFragment extends BackPressListener {

    /**
     * These fields are read from the arguments in onCreateView; without arguments they stay 0,
     * null and false.
     */
    private int busId;
    private int tripId;
    private String busNumber;
    private String routeId;
    private boolean onTrip;
    private TextView mTxtRouteName;
    private TextView mTxtDriverName;
    private TextView mTxtStartTime;
    private TextView mTxtEndTime;
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_trip, container, false);

        // Missing arguments leave the defaults, so the request would go out with ids of 0 and a
        // null RouteId.
        Bundle args = getArguments();
        if (args != null) {
            busId = args.getInt("BraviBex.intent.extra.BUS_ID");
            tripId = args.getInt("BraviBex.intent.extra.TRIP_ID");
            busNumber = args.getString("BraviBex.intent.extra.BUS_NUMBER");
            routeId = args.getString("BraviBex.intent.extra.ROUTE_ID");
            onTrip = args.getBoolean("BraviBex.intent.extra.IS_ON_TRIP");
        }

        ((TextView) view.findViewById(R.id.txtBusNumber)).setText(busNumber);
        ((TextView) view.findViewById(R.id.txtTripStatus)).setText(onTrip ? R.string.bus_status_on_trip : R.string.bus_status_not_on_trip);
        mTxtRouteName = view.findViewById(R.id.txtRouteName);
        mTxtDriverName = view.findViewById(R.id.txtDriverName);
        mTxtStartTime = view.findViewById(R.id.txtStartTime);
        mTxtEndTime = view.findViewById(R.id.txtEndTime);

        view.findViewById(R.id.btnTrack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BusTrackingActivity reads the trip id as a String.
                Intent intent = new Intent(getActivity(), BusTrackingActivity.class);
                intent.putExtra("BraviBex.intent.extra.TRIP_ID", String.valueOf(tripId));
                intent.putExtra("BraviBex.intent.extra.BUS_NUMBER", busNumber);
                intent.putExtra("BraviBex.intent.extra.IS_ON_TRIP", onTrip);
                startActivity(intent);
            }
        });

        // Built from getActivity before loadTripDetails shows it.
        loadingDialog = new LoadingDialog(getActivity(), "Please wait...");
        loadTripDetails();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissed along with the view, because the callbacks return early once the fragment is
        // no longer added and would leave it showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss(getActivity());
        }
        super.onDestroyView();
    }

    /**
     * Returns the key's value as text, or an empty string when the key is absent or JSON null, so
     * a missing field blanks its TextView instead of throwing.
     */
    private static String text(JsonObject details, String key) {
        JsonElement value = details.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private void loadTripDetails() {
        // The activity is captured once and reused by both callbacks; they check isAdded, because
        // the captured reference outlives the fragment's attachment.
        final Context context = getActivity();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();

        // TripId and BusId are sent as numbers, and RouteId as the string it arrived as.
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(context));
        body.addProperty("TripId", tripId);
        body.addProperty("BusId", busId);
        body.addProperty("RouteId", routeId);

        ApiClient.getInstance(context).getApiService().getTripDetails(AppUtils.getAuthToken(context), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Once the fragment is removed, neither the views nor getString, which
                        // needs an attached fragment, are touched.
                        if (!isAdded()) return;
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // Only a TripDetails that is a JSON object fills the fields; any
                                // other shape leaves them as laid out.
                                if (response.body().has("TripDetails") && response.body().get("TripDetails").isJsonObject()) {
                                    JsonObject details = response.body().getAsJsonObject("TripDetails");
                                    mTxtRouteName.setText(text(details, "RouteName"));
                                    mTxtDriverName.setText(text(details, "DriverName"));
                                    mTxtStartTime.setText(text(details, "StartTime"));
                                    mTxtEndTime.setText(text(details, "EndTime"));
                                }
                            } else {
                                // Any status other than Success (compared ignoring case) shows the
                                // server's Message and changes no field.
                                Toast.makeText(context, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached on every response that arrives while the fragment is added, so
                        // the dialog closes whatever the outcome.
                        loadingDialog.dismiss(context);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!isAdded()) return;
                        Toast.makeText(context, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss(context);
                    }
                });
    }
}
