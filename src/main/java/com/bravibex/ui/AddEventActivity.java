/*
 * Collects an event in a form and posts it to the server with addEvent. Clicks go through onClick.
 * The date fields open pickDate, which stores a Calendar and shows it as text. The camera opens
 * the system picker, and onActivityResult turns the picked picture into Base64 kept in eventImage.
 * Save runs validateForm and then saveEvent, which builds the JSON body from the fields and the
 * session. startDate, tillDate and eventImage carry state between these steps, and the loading
 * dialog stays up for the length of the request.
 */
package com.bravibex.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Calendar;

/**
 * The form that adds a school event: title, content, start and till dates, the number of pictures
 * and a picture from the system picker, and an optional video URL. Save sends it with addEvent and
 * closes the screen with RESULT_OK once the server answers Success.
 */
public class AddEventActivity extends BaseActivity {

    /** Request code of the picked picture. */
    private static final int REQUEST_PICTURE = 1;

    @BindView(R.id.txtStartDate)
    TextView mTxtStartDate;
    @BindView(R.id.txtTillDate)
    TextView mTxtTillDate;
    @BindView(R.id.textChanger)
    TextView mTxtChanger;
    @BindView(R.id.edtContent)
    EditText mEdtContent;
    @BindView(R.id.edtTitle)
    EditText mEdtTitle;
    @BindView(R.id.imgEvent)
    ImageView mImgEvent;
    @BindView(R.id.edtVideo)
    EditText edtVideo;
    @BindView(R.id.switch_compat)
    SwitchCompat mSwitchVideo;
    @BindView(R.id.llActions)
    LinearLayout mLayoutAction;
    @BindView(R.id.txt)
    TextView txtLabel;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.edtPicCount)
    EditText mEdtPicCount;
    @BindView(R.id.txtNotePicCount)
    TextView mTxtNotePicCount;
    @BindView(R.id.btnSave)
    Button mBtnSave;

    /**
     * Shown while addEvent runs; dismissed in both callbacks and again in onDestroy.
     */
    private LoadingDialog progressDialog;
    /** The chosen dates, null until picked. */
    private Calendar startDate;
    private Calendar tillDate;
    /** The picked picture's bytes as Base64, empty when none was picked. */
    private String eventImage = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_event;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound view fields stay null until this runs, so it must come before any view is
        // touched below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // This works because setSupportActionBar above installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.ic_up));
        getSupportActionBar().setTitle("Add Event");

        progressDialog = new LoadingDialog(this, "Please wait...");

        // The URL field shows only while the video switch is on.
        mSwitchVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtVideo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTxtChanger.setText(isChecked ? R.string.add_event_video_on : R.string.add_event_video_off);
            }
        });
    }

    /**
     * Routes clicks by view id; ids not listed fall through and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtStartDate:
                pickDate(true);
                break;
            case R.id.txtTillDate:
                pickDate(false);
                break;
            case R.id.imgCamera:
                try {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
                } catch (ActivityNotFoundException e) {
                    // Thrown when no app handles the intent; a toast shows instead of a crash.
                    Toast.makeText(this, "No app can pick a picture.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnSave:
                if (validateForm()) {
                    saveEvent();
                }
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    /** Shows the date picker for the start or the till date, opening on the date already set. */
    private void pickDate(final boolean start) {
        // Reopening a field shows its current choice; with none yet, the picker opens on today.
        Calendar shown = start ? startDate : tillDate;
        if (shown == null) {
            shown = Calendar.getInstance();
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar keeps the current time of day, and only the date parts are
                // replaced. monthOfYear is 0-based like Calendar.MONTH, so 0 is January and needs
                // no shift.
                Calendar picked = Calendar.getInstance();
                picked.set(year, monthOfYear, dayOfMonth);
                // The label uses MMM dd, yyyy, while saveEvent later formats the same Calendar as
                // MM/dd/yyyy.
                String text = DateUtils.formatDate("MMM dd, yyyy", picked.getTime());
                if (start) {
                    startDate = picked;
                    mTxtStartDate.setText(text);
                } else {
                    tillDate = picked;
                    mTxtTillDate.setText(text);
                }
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.show(getSupportFragmentManager(), "Datepickerdialog");
        AppUtils.styleDatePicker(this, dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a result with no content Uri; in each case
        // eventImage keeps its value.
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // Reads the whole content into memory; the same bytes feed both the preview and
                // the Base64 string.
                byte[] picture = AppUtils.readBytes(this, data.getData());
                mImgEvent.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
                mImgEvent.setVisibility(View.VISIBLE);
                // NO_WRAP gives one line with no newline characters, so the string goes into the
                // JSON body as a single value.
                eventImage = Base64.encodeToString(picture, Base64.NO_WRAP);
            } catch (IOException e) {
                // On a read failure the preview and eventImage are left as they were, so Save
                // still sends the earlier picture, or none.
                Toast.makeText(this, "The picture could not be read.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks title, content, start date, till date, and then the video URL when the switch is on.
     * It stops at the first gap with a toast and returns false. Trimming makes whitespace-only
     * input count as empty. The picture and the picture count are optional.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(mEdtTitle.getText().toString().trim())) {
            Toast.makeText(this, "Please enter title.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mEdtContent.getText().toString().trim())) {
            Toast.makeText(this, "Please enter content.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (startDate == null) {
            Toast.makeText(this, "Please choose start date.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tillDate == null) {
            Toast.makeText(this, "Please choose till date.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mSwitchVideo.isChecked() && TextUtils.isEmpty(edtVideo.getText().toString().trim())) {
            Toast.makeText(this, "Please enter video URL.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void saveEvent() {
        // Checked before the dialog is shown, so an offline tap shows only the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();

        // Empty sends 0; otherwise the text is parsed, so "12" sends 12.
        String picCount = mEdtPicCount.getText().toString().trim();
        JsonObject params = new JsonObject();
        // DbCon, SchoolId and CreatedBy come from the stored session, not from the form.
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty("SchoolId", SessionUtils.getSchoolId(this));
        params.addProperty("Title", mEdtTitle.getText().toString().trim());
        params.addProperty("Description", mEdtContent.getText().toString().trim());
        // validateForm has already required both dates, so both Calendars are set here.
        params.addProperty("StartDate", DateUtils.formatDate("MM/dd/yyyy", startDate.getTime()));
        params.addProperty("TillDate", DateUtils.formatDate("MM/dd/yyyy", tillDate.getTime()));
        params.addProperty("PicCount", TextUtils.isEmpty(picCount) ? 0 : Integer.parseInt(picCount));
        params.addProperty("Image", eventImage);
        params.addProperty("IsVideo", mSwitchVideo.isChecked());
        // With the switch off, any text left in the URL field is dropped, and an empty URL goes
        // out with IsVideo false.
        params.addProperty("VideoUrl", mSwitchVideo.isChecked() ? edtVideo.getText().toString().trim() : "");
        params.addProperty("CreatedBy", SessionUtils.getUserId(this));

        ApiClient.getInstance(this)
                .getApiService()
                .addEvent(AppUtils.getAuthToken(this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Status is compared ignoring case; any other value shows the server's
                            // Message.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // RESULT_OK tells the screen that started this one that an event
                                // was added.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                Toast.makeText(AddEventActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-2xx answer or an empty body shows the HTTP reason phrase.
                            Toast.makeText(AddEventActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every outcome of onResponse, including after finish, so the
                        // dialog does not stay up.
                        progressDialog.dismiss(AddEventActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Reached on network errors or when the body cannot be converted; the form
                        // stays filled, so Save can be tried again.
                        Toast.makeText(AddEventActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss(AddEventActivity.this);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen destroyed before onCreate assigned the dialog. Dismissing
        // here keeps the dialog from outliving the screen when it closes mid-request.
        if (progressDialog != null) {
            progressDialog.dismiss(this);
        }
    }
}
