/*
 * Shows which teachers are free on a chosen weekday. onCreate preselects the spinner entry that
 * matches today's English day name, stores its 1-based position in selectedDay, and loads that
 * day. Later spinner changes reload only when the day actually differs. loadFreeTeachers clears
 * the list, posts the DbCon value and the day number with the auth token, and parses each returned
 * entry into a FreeTeacher with a lenient Gson that uses BooleanTypeAdapter for boolean fields. It
 * then shows either the list or the no-record layout. A loading dialog is shown for the request
 * and dismissed in both callbacks and in onDestroy.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.adapter.FreeTeacherAdapter;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.FreeTeacher;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This activity fetch free teachers.
 */
public class FreeTeachersActivity extends BaseActivity {

    /**
     * These views are assigned by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.spinDays)
    Spinner mSpnDays;
    @BindView(R.id.recyclerFreeTeachers)
    RecyclerView mRecyclerTeachers;
    @BindView(R.id.relative_no_record)
    RelativeLayout mLayoutNoRecord;

    /**
     * Holds the 1-based day sent to the API. If today's name matches no spinner entry it stays 0,
     * and the first request sends 0. The spinner listener compares against it to avoid repeat
     * requests.
     */
    private int selectedDay = 0;
    private FreeTeacherAdapter teacherAdapter;
    /**
     * Created in onCreate before any load, because loadFreeTeachers shows it without a null check.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_free_teachers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this, "Please wait...");

        if (hasToolbar()) {
            /** Initializing Toolbar */
            setSupportActionBar(getToolbar());

            /** Enabling Up Button */
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Free Teachers");
        }

        mRecyclerTeachers.setHasFixedSize(true);
        String[] daysArray = getResources().getStringArray(R.array.Days_array);
        // For example, if the array runs Monday to Sunday and today is Wednesday, the match is at
        // i = 2. The spinner selects 2 and selectedDay becomes 3.
        for (int i = 0; i < daysArray.length; i++) {
            // Matching ignores case but compares against English day names, so the array entries
            // must be English names to match.
            if (daysArray[i].equalsIgnoreCase(getCurrentDayName())) {
                mSpnDays.setSelection(i);
                selectedDay = i + 1;
                break;
            }
        }

        mSpnDays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener may first fire for the position preselected above. The equal day
                // values then suppress a second request for the same day.
                if (selectedDay != i + 1) {
                    selectedDay = i + 1;
                    loadFreeTeachers(selectedDay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        teacherAdapter = new FreeTeacherAdapter(new FreeTeacherAdapter.OnTeacherClickListener() {
            @Override
            public void onTeacherClick(View view, FreeTeacher teacher) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerTeachers.setLayoutManager(layoutManager);
        mRecyclerTeachers.setAdapter(teacherAdapter);

        // The initial load happens here, after the adapter is attached, because loadFreeTeachers
        // clears and refills teacherAdapter.
        loadFreeTeachers(selectedDay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers an activity that is destroyed while a request is still in flight.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
    }

    public String getCurrentDayName() {
        // "EEEE" with Locale.ENGLISH gives the full English day name, such as "Monday", whatever
        // the device language.
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        Date now = new Date();
        return dayFormat.format(now);
    }

    /**
     * Fetches free teachers for the given day, which is 1-based. With no network it only shows a toast,
     * leaving the current list and the visibility of the no-record layout as they were.
     */
    public void loadFreeTeachers(int day){

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing before the request means the previous day's rows are not shown while the new
        // day loads.
        loadingDialog.show();
        teacherAdapter.clear();
        teacherAdapter.notifyDataSetChanged();

        // The request body is a JSON object, for example {"DbCon": <session value>, "Id": 3}.
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty("Id", day);

        ApiClient.getInstance(this)
                .getApiService()
                .getFreeTeachers(AppUtils.getAuthToken(this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A failed HTTP status or an empty body shows the server's message. A
                        // successful reply whose Status is not "Success" changes nothing, so the
                        // cleared list stays empty with the views as they were.
                        if (response.isSuccessful() && response.body()!=null){
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")){
                                JsonArray infoArray = response.body().get("FreeTeachersInfo").getAsJsonArray();
                                // An empty array swaps in the no-record layout and hides the list.
                                if (infoArray!=null && infoArray.size()>0){

                                    ArrayList<FreeTeacher> teacherArrayList = new ArrayList<>();
                                    // Lenient parsing, plus BooleanTypeAdapter registered for
                                    // primitive boolean fields, is applied to each element. Each
                                    // element must be a JSON object.
                                    Gson freeTeacherGson = new GsonBuilder().setLenient()
                                            .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                            .create();
                                    for (int k = 0; k < infoArray.size(); k++){
                                        teacherArrayList.add(freeTeacherGson
                                                .fromJson(response.body().get("FreeTeachersInfo").getAsJsonArray().get(k).getAsJsonObject(), FreeTeacher.class));
                                    }

                                    teacherAdapter.setItems(teacherArrayList);
                                    mLayoutNoRecord.setVisibility(View.GONE);
                                    mRecyclerTeachers.setVisibility(View.VISIBLE);

                                }else {
                                    mLayoutNoRecord.setVisibility(View.VISIBLE);
                                    mRecyclerTeachers.setVisibility(View.GONE);
                                }
                            }
                        }else {
                            Toast.makeText(FreeTeachersActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed on every response path, and also in onFailure
                        // below.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(FreeTeachersActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(FreeTeachersActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss(FreeTeachersActivity.this);
                        }
                    }
                });
    }
}
