/*
 * Lets the user enter a title, a meeting link, a schedule type and a from/till date-time, then
 * posts an online schedule to the server. Tapping a date field opens a date picker whose result
 * goes into the shared calendar field, and then a time picker that completes it and formats it
 * into dateFrom or dateTill, chosen by pickingFromDate. The switch toggles between typing a link
 * and asking the server for one, and the save button's text ("Save" or "Get Link") is the state
 * that onClick and validateForm read to pick a path. In Get Link mode, a successful link request
 * fills mEdtLink and, once its snackbar closes, sends the schedule request, which returns to
 * OnlineScheduleActivity on success. Both requests share one loading dialog and report errors
 * through toasts.
 */
package com.bravibex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import base.ui.activity.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.model.OptionItem;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonObject;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;

import base.network.NetworkUtils;

/**
 * The activity itself is the date picker's callback, so onDateSet runs for both the from field and
 * the till field.
 */
public class AddOnlineScheduleActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    @BindView(R.id.toolbar)
    Toolbar mActionBarToolbar;
    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txtDateTill)
    TextView mTxtDateTill;
    @BindView(R.id.spinScheduleType)
    Spinner spnScheduleType;
    @BindView(R.id.switch_compat)
    SwitchCompat mSwitchButton;
    @BindView(R.id.edtTitle)
    EditText mEdtTitle;
    @BindView(R.id.edtLink)
    EditText mEdtLink;
    @BindView(R.id.btnSave)
    Button mBtnSave;
    @BindView(R.id.btnCancel)
    Button mBtnCancel;

    //boolean to indicate the picker mode
    private boolean pickingFromDate;
    private boolean pickingTillDate;

    /**
     * Stays -1 until the spinner reports a selection; after that it holds the chosen OptionItem id
     * (0 for class, 1 for test) and is sent as ScheduleType.
     */
    private int scheduleType = -1;

    /**
     * Read from the launching intent's extras in onCreate; both stay null if the intent carried no
     * extras.
     */
    private String subjectId;
    private String classId;

    //date-time of user selection
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Formatted request strings for the chosen date-times; an empty string means not yet picked,
     * which validateForm rejects.
     */
    private String dateFrom = "";
    private String dateTill = "";

    /**
     * Created in onCreate and shared by both requests: it is shown before each call and dismissed
     * on every outcome of the callbacks.
     */
    private LoadingDialog progressDialog;

    /**
     * Fills the schedule-type spinner with two fixed options and copies the selected option's id
     * into scheduleType each time the selection changes.
     */
    private void setupScheduleSpinner() {
        ArrayList<OptionItem> scheduleTypeList = new ArrayList<>();
        scheduleTypeList.add(new OptionItem(0, "Online Class"));
        scheduleTypeList.add(new OptionItem(1, "Online Test"));

        // The custom adapter renders each option's name, whereas a plain ArrayAdapter would show
        // the item's toString.
        ScheduleTypeAdapter adapter = new ScheduleTypeAdapter(this, android.R.layout.simple_spinner_dropdown_item, scheduleTypeList);
        spnScheduleType.setAdapter(adapter);
        spnScheduleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getSelectedItem returns the OptionItem at the selected position, so the id comes
                // straight from the list built above.
                OptionItem scheduleTypeItem = (OptionItem) adapterView.getSelectedItem();
                scheduleType = scheduleTypeItem.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    //shows time picker after date is picked
    private void showTimePicker() {
        // Opened from onDateSet so the user picks a time for the date just chosen; it starts at
        // the hour and minute already in calendar, and the false argument selects a 12-hour face.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int seconds) {
                        Calendar newCal = Calendar.getInstance();
                        newCal.set(Calendar.HOUR, hourOfDay);
                        newCal.set(Calendar.MINUTE, minute);
                        newCal.set(Calendar.SECOND, seconds);


                        // hh:mma gives 12-hour time with an AM/PM marker; for example, hourOfDay
                        // 14 and minute 5 appear as 02:05PM.
                        String pattern = "MMM dd yyyy hh:mma";

                        // HOUR_OF_DAY takes the 0-23 value the picker delivers and completes the
                        // date that onDateSet already wrote into calendar.
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, seconds);

                        // onClick set pickingFromDate before the date dialog opened, and when it
                        // is false the result goes to the till date; the request string and the
                        // displayed text are both made from the same instant.
                        if (pickingFromDate) {
                            dateFrom = DateUtils.formatForRequest(pattern, calendar.getTimeInMillis());
                            mTxtDateFrom.setText(DateUtils.formatForDisplay(pattern, calendar.getTimeInMillis()));
                        } else {
                            dateTill = DateUtils.formatForRequest(pattern, calendar.getTimeInMillis());
                            mTxtDateTill.setText(DateUtils.formatForDisplay(pattern, calendar.getTimeInMillis()));
                        }
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);

        timePickerDialog.show(getSupportFragmentManager(), "");
    }

    //** checks for validation of all the form-fields  **
    private boolean validateForm() {
        // Checks the fields in the order title, link, from date, till date, and reports only the
        // first gap; the snackbar is always anchored on mTxtDateFrom, and an empty title keeps the
        // default message.
        View view = mTxtDateFrom;
        String msg = "Please enter title";

        if (!TextUtils.isEmpty(mEdtTitle.getText().toString())) {
            // In Get Link mode the link field is hidden and submitLinkRequest fills it later, so
            // an empty link passes while the button reads Get Link.
            if (!TextUtils.isEmpty(mEdtLink.getText().toString()) || mBtnSave.getText().toString().equalsIgnoreCase("Get Link")) {
                if (!TextUtils.isEmpty(dateFrom)) {
                    if (!TextUtils.isEmpty(dateTill)) {
                        return true;
                    }

                    view = mTxtDateFrom;
                    msg = "Please choose date till";
                } else {
                    view = mTxtDateFrom;
                    msg = "Please choose date from";
                }
            } else {
                view = mTxtDateFrom;
                msg = "Please enter link";
            }
        }

        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
                .show();

        return false;

    }

    //  ** submits the online schedule  **
    private void submitScheduleRequest() {
        // Connectivity is checked before the dialog is shown, so a missing network returns without
        // putting the dialog on screen.
        if (!NetworkUtils.isNetworkAvailable(AddOnlineScheduleActivity.this)) {
            Toast.makeText(AddOnlineScheduleActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();

        // The body combines session values (DbCon, user, school) with the intent's class and
        // subject ids and the form fields; IsRadicalOwned is always false here.
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("DbCon", SessionUtils.getDbCon(this));
        requestObj.addProperty("ClassId", classId);
        requestObj.addProperty("SubjectId", subjectId);

        requestObj.addProperty("Title", mEdtTitle.getText().toString());
        requestObj.addProperty("Link", mEdtLink.getText().toString());
        requestObj.addProperty("ScheduleType", scheduleType);
        requestObj.addProperty("DateFrom", dateFrom);
        requestObj.addProperty("DateTill", dateTill);
        requestObj.addProperty("CreatedByUserId", SessionUtils.getUserId(this));
        requestObj.addProperty("IsRadicalOwned", false);
        requestObj.addProperty("SchoolCode", SessionUtils.getSchoolCode(this));
        requestObj.addProperty("SchoolId", SessionUtils.getSchoolId(this));


        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callback on
        // the main thread, so the UI updates below are allowed.
        ApiClient.getInstance(this).getApiService().addOnlineSchedule(AppUtils.getAuthToken(this), requestObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String message;
                // The outcomes are as follows. An HTTP error or an empty body toasts the response
                // message. Status OK only closes the dialog. Success confirms with a snackbar. Any
                // other Status toasts the body's Message field.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            if (progressDialog != null)
                                progressDialog.dismiss(AddOnlineScheduleActivity.this);
                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            if (progressDialog != null)
                                progressDialog.dismiss(AddOnlineScheduleActivity.this);

                            // Navigation waits until the snackbar is dismissed so the confirmation
                            // is seen; CLEAR_TOP pops back to an OnlineScheduleActivity already in
                            // the task, and finish removes this screen in either case.
                            Snackbar.make(mTxtDateFrom, "Online Schedule Added successfully.", Snackbar.LENGTH_SHORT)
                                    .addCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar transientBottomBar, int event) {
                                            super.onDismissed(transientBottomBar, event);

                                            startActivity(new Intent(AddOnlineScheduleActivity.this, OnlineScheduleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            finish();
                                        }
                                    })
                                    .show();


                        } else {
                            if (progressDialog != null)
                                progressDialog.dismiss(AddOnlineScheduleActivity.this);
                            message = response.body().get("Message").getAsString();

                            Toast.makeText(AddOnlineScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss(AddOnlineScheduleActivity.this);
                        message = response.message();
                        Toast.makeText(AddOnlineScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss(AddOnlineScheduleActivity.this);
                    message = response.message();
                    Toast.makeText(AddOnlineScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss(AddOnlineScheduleActivity.this);

                Toast.makeText(AddOnlineScheduleActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ** Makes a web request to get link for a meeting **
    private void submitLinkRequest() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();

        // Unlike the schedule request, this body carries only the school identifiers, the title
        // and the date range, not the class or subject ids.
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("DbCon", SessionUtils.getDbCon(this));
        requestObj.addProperty("SchoolId", SessionUtils.getSchoolId(this));
        requestObj.addProperty("Title", mEdtTitle.getText().toString());
        requestObj.addProperty("DateFrom", dateFrom);
        requestObj.addProperty("DateTill", dateTill);
        // The app name is sent as the meeting's creator.
        requestObj.addProperty("CreatorName", getString(R.string.app_name));

        ApiClient.getInstance(this).getApiService().createMeetingLink(AppUtils.getAuthToken(this), requestObj).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String message;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The status ladder is the same as in submitScheduleRequest, except that
                        // Success fills the link instead of leaving the screen.
                        if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            if (progressDialog != null)
                                progressDialog.dismiss(AddOnlineScheduleActivity.this);
                        } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                            if (progressDialog != null)
                                progressDialog.dismiss(AddOnlineScheduleActivity.this);
                            // The returned ID becomes the link text, so the schedule request that
                            // follows sends it as Link.
                            mEdtLink.setText(response.body().get("ID").getAsString());
                            Snackbar.make(mTxtDateFrom, "Your meeting link is " + response.body().get("ID").getAsString(), Snackbar.LENGTH_SHORT)
                                    .addCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar transientBottomBar, int event) {
                                            super.onDismissed(transientBottomBar, event);
                                            // Chains the schedule request after the snackbar
                                            // closes; that request checks the network and shows
                                            // the loading dialog again by itself.
                                            submitScheduleRequest();
                                        }
                                    })
                                    .show();


                        } else {
                            if (progressDialog != null)
                                progressDialog.dismiss(AddOnlineScheduleActivity.this);
                            message = response.body().get("Message").getAsString();

                            Toast.makeText(AddOnlineScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss(AddOnlineScheduleActivity.this);
                        message = response.message();
                        Toast.makeText(AddOnlineScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss(AddOnlineScheduleActivity.this);
                    message = response.message();
                    Toast.makeText(AddOnlineScheduleActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss(AddOnlineScheduleActivity.this);

                Toast.makeText(AddOnlineScheduleActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //** handles date selection event **
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar.getInstance();
        Calendar newCal = Calendar.getInstance();
        newCal.set(Calendar.YEAR, year);
        newCal.set(Calendar.MONTH, monthOfYear);
        newCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Only the date part of calendar changes here; its time of day stays as it was until
        // onTimeSet overwrites the hour, minute and second.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        showTimePicker();
    }


    //   ** handles default click **
    @OnClick
    public void onClick(View view) {
        // This local calendar shadows the field and holds the current moment, which gives the
        // dialog today as both its starting date and its minimum date.
        Calendar calendar = Calendar.getInstance();
        // The dialog is built on every click but shown only for the two date fields; the other ids
        // return before reaching show.
        DatePickerDialog dateDialog = DatePickerDialog.newInstance(
                AddOnlineScheduleActivity.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );


        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                return;
            case R.id.btnSave:
                // The button text set by the switch decides whether a link is fetched first or the
                // typed link is sent directly; validation runs first in both cases.
                if (mBtnSave.getText().toString().equalsIgnoreCase("Get Link")) {
                    if (validateForm()) {
                        submitLinkRequest();
                    }
                    return;
                } else {
                    if (validateForm()) {
                        submitScheduleRequest();
                    }
                    return;
                }

            case R.id.txtDateFrom:
                // These flags are read back in onTimeSet to decide which of dateFrom and dateTill
                // the picked time fills.
                pickingFromDate = true;
                pickingTillDate = false;
                break;
            case R.id.txtDateTill:
                pickingFromDate = false;
                pickingTillDate = true;
                break;
            default:
                return;

        }
        dateDialog.show(getSupportFragmentManager(), "Datepickerdialog");
        // Styling and the minimum date are applied to the dialog already shown;
        // setMinDate(calendar) keeps days before today from being chosen.
        AppUtils.styleDatePicker(this, dateDialog);
        dateDialog.setMinDate(calendar);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the @BindView fields and wires onClick to the four clickable views; the view
        // fields are null until this runs.
        ButterKnife.bind(this);

        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mActionBarToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Online Schedule");
        }

        // extracts data passed via intent-extras
        if (getIntent().getExtras() != null) {
            // Bundle.getString returns null for an absent key, so a missing extra sends a null
            // ClassId or SubjectId in the request.
            subjectId = getIntent().getExtras().getString("BraviBex.intent.extra.SUBID");
            classId = getIntent().getExtras().getString("BraviBex.intent.extra.CLASS_ID");
        }

        progressDialog = new LoadingDialog(this, "Please wait...");

        setupScheduleSpinner();

        // When checked, the server supplies the link: the link field is hidden and Save becomes
        // Get Link, which onClick and validateForm then test by text.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mEdtLink.setVisibility(View.GONE);
                    mBtnSave.setText("Get Link");
                } else {
                    mBtnSave.setText("Save");
                    mEdtLink.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_online_schedule;
    }

    /**
     * Shows each OptionItem's name in both the closed spinner and its dropdown, since getView and
     * getDropDownView both delegate to getItemView.
     */
    public class ScheduleTypeAdapter extends ArrayAdapter<OptionItem> {
        ArrayList<OptionItem> items;

        public ScheduleTypeAdapter(Context context, int textViewResourceId, ArrayList<OptionItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }


        /**
         * Builds a new row on each call from simple_spinner_dropdown_item, leaving convertView
         * unused, and sets the row's text1 view to the item's name.
         */
        public View getItemView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater()
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(items.get(position).getName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getItemView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getItemView(pos, cnvtView, prnt);
        }
    }
}
