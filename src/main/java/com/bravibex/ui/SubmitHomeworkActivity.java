/*
 * Shows one homework's submission screen in one of two modes, chosen once in onCreate. In entry
 * mode the student picks pictures through the system picker. Each picture is read into bytes,
 * Base64-encoded, kept in the shared pictures array and shown as a thumbnail. submitHomework then
 * sends the trimmed text together with that array. In view mode the text box is disabled, the
 * picker and submit button are hidden, and the stored submission is requested at once; both modes
 * go through send, whose callback tells the replies apart by whether they carry a Submission
 * object.
 */
package com.bravibex.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

/**
 * A student's homework, the work of WORK_ID. Not yet submitted, it takes a text and pictures from
 * the system picker and submits them for the session's student. Submitted (is_work_submitted), or
 * opened from a notification for the student of STUDENT_ID, it shows that submission.
 */
public class SubmitHomeworkActivity extends BaseActivity {

    /** Request code of a picked picture. */
    private static final int REQUEST_PICTURE = 1;

    private EditText mEdtContent;
    private LinearLayout mLinearImage;
    private LoadingDialog loadingDialog;
    /**
     * Work id from the extras; it is 0 when the extra is missing and is sent unchanged in both
     * requests.
     */
    private int workId;
    /** The pictures picked, as Base64. */
    private final JsonArray pictures = new JsonArray();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_submit_homework;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        // Created before either mode's request so send can show it; every callback branch
        // dismisses it, and onDestroy does so again.
        loadingDialog = new LoadingDialog(this, "Please wait...");
        mEdtContent = findViewById(R.id.edtContent);
        mLinearImage = findViewById(R.id.linearImage);
        workId = getIntent().getIntExtra("BraviBex.intent.extra.WORK_ID", 0);

        // View mode is taken when the work is marked submitted or when a STUDENT_ID extra is
        // present, even if is_work_submitted is false.
        if (getIntent().getBooleanExtra("BraviBex.intent.extra.is_work_submitted", false) || getIntent().hasExtra(AppUtils.STUDENT_ID)) {
            getSupportActionBar().setTitle(R.string.submitted_homework);
            mEdtContent.setEnabled(false);
            findViewById(R.id.imgCamera).setVisibility(View.GONE);
            findViewById(R.id.btnSubmit).setVisibility(View.GONE);
            JsonObject params = new JsonObject();
            params.addProperty("DbCon", SessionUtils.getDbCon(this));
            params.addProperty("WorkId", workId);
            // A STUDENT_ID extra wins over the session's student and is sent as a string, e.g.
            // extra 57 becomes "57"; without the extra the session's student id is sent.
            params.addProperty("StudentId", getIntent().hasExtra(AppUtils.STUDENT_ID)
                    ? String.valueOf(getIntent().getIntExtra(AppUtils.STUDENT_ID, 0)) : SessionUtils.getStudentId(this));
            send(ApiClient.getInstance(this).getApiService().getSubmission(AppUtils.getAuthToken(this), params));
            // Returning here leaves the picker and submit button without listeners, so view mode
            // can never add pictures or submit.
            return;
        }
        findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SubmitHomeworkActivity.this, "No app can pick a picture.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHomework();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result without a content URI is ignored and
        // leaves pictures unchanged.
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // The whole file is read into memory and encoded with NO_WRAP, so the string has
                // no line breaks; showPicture decodes it with the same flag.
                String picture = Base64.encodeToString(AppUtils.readBytes(this, data.getData()), Base64.NO_WRAP);
                // Added before display, so the picture is part of the next submission even if its
                // thumbnail cannot be drawn.
                pictures.add(picture);
                showPicture(picture);
            } catch (IOException e) {
                Toast.makeText(this, "The picture could not be read.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Adds a thumbnail of the Base64 picture. */
    private void showPicture(String picture) {
        View view = LayoutInflater.from(this).inflate(R.layout.image_view_home_work, mLinearImage, false);
        // The row's remove button is hidden, so a picked picture stays in pictures for the life of
        // the screen.
        view.findViewById(R.id.btnCross).setVisibility(View.GONE);
        byte[] bytes = Base64.decode(picture, Base64.NO_WRAP);
        ((ImageView) view.findViewById(R.id.imageviewMain)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        mLinearImage.addView(view);
    }

    /** Submits the text and the pictures for the session's student; an empty text is refused. */
    private void submitHomework() {
        // Trimmed first, so text of only spaces counts as empty and is refused.
        String description = mEdtContent.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, "Please enter homework.", Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty("WorkId", workId);
        params.addProperty("StudentId", SessionUtils.getStudentId(this));
        params.addProperty("Description", description);
        // The same array the picker fills; with no pictures picked it is sent as an empty array.
        params.add("Pictures", pictures);
        send(ApiClient.getInstance(this).getApiService().addSubmission(AppUtils.getAuthToken(this), params));
    }

    /** Sends the request; a submission answered shows, a submission made closes the screen. */
    private void send(Call<JsonObject> request) {
        // Offline, nothing is sent and the dialog is never shown, so there is nothing to dismiss.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Any Status other than Success, in any letter case, shows the server's
                    // Message and keeps the screen open.
                    if (!response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(SubmitHomeworkActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (response.body().has("Submission")) {
                        JsonObject submission = response.body().getAsJsonObject("Submission");
                        mEdtContent.setText(submission.get("Description").getAsString());
                        for (JsonElement picture : submission.getAsJsonArray("Pictures")) {
                            showPicture(picture.getAsString());
                        }
                    } else {
                        // A successful reply without a Submission is taken as the answer to
                        // addSubmission: its Message is shown and the screen closes.
                        Toast.makeText(SubmitHomeworkActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(SubmitHomeworkActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                // Reached after every branch, including a reply that is not successful, so the
                // dialog never stays up after a response.
                loadingDialog.dismiss(SubmitHomeworkActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(SubmitHomeworkActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss(SubmitHomeworkActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing when the screen goes away while a request is in flight.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
        super.onDestroy();
    }
}
