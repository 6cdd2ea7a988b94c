package com.bravibex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravibex.R;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.api.ApiClient;
import com.bravibex.model.Attachment;
import com.bravibex.model.NoticeDetails;
import com.bravibex.model.PreviousWork;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

/**
 * Shows the notice or work item a push notification names. NotificationDetailActivity sends the
 * item's id as a String under ID and "Notice" or "Work" under NOTICE_TYPE; the item is fetched
 * from the server. imgClose closes the screen.
 */
public class NotificationViewActivity extends BaseActivity {

    @BindView(R.id.txtType)
    TextView mTxtType;
    @BindView(R.id.txtDummyDate)
    TextView mTxtTime;
    @BindView(R.id.txtDate)
    TextView mTxtlblTime;
    @BindView(R.id.txtDummytxtSchool)
    TextView mTxtSchoolName;
    @BindView(R.id.txtDummyClass)
    TextView mTxtclassName;
    @BindView(R.id.txtDummyStudentName)
    TextView mTxtStudentName;
    @BindView(R.id.edtContent)
    EditText mEdtContent;
    @BindView(R.id.txtDummyDateCreated)
    TextView mTxtCreatedDate;
    @BindView(R.id.textNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.txtDummyNotice)
    TextView mtxtDummyNoticeFor;
    @BindView(R.id.txtSchool)
    TextView mTxtSchool;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.txtStudentName)
    TextView mTxtStudent;
    @BindView(R.id.llImage)
    LinearLayout mLayout;

    private LoadingDialog progressDialog;
    /** "Notice" or "Work": picks the server call and the attachment folder. */
    private String noticeType = "Notice";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        progressDialog = new LoadingDialog(this, "Please wait...");

        // The school, class and student rows show only what the item carries.
        showRow(mTxtSchool, mTxtSchoolName, null);
        showRow(mTxtClass, mTxtclassName, null);
        showRow(mTxtStudent, mTxtStudentName, null);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        if (!TextUtils.isEmpty(extras.getString("BraviBex.intent.extra.NOTICE_TYPE"))) {
            noticeType = extras.getString("BraviBex.intent.extra.NOTICE_TYPE");
        }
        String id = extras.getString("BraviBex.intent.extra.ID");
        if (TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id)) {
            return;
        }
        if (noticeType.equalsIgnoreCase("Work")) {
            String studentId = extras.getString("BraviBex.intent.extra.STUDENT_ID");
            loadWork(Integer.parseInt(id), TextUtils.isEmpty(studentId) ? SessionUtils.getStudentId(this) : studentId);
        } else {
            loadNotice(Integer.parseInt(id));
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.imgClose) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss(this);
        }
    }

    /** Sets the value, or hides the label and the value when there is none. */
    private void showRow(TextView label, TextView value, String text) {
        int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        label.setVisibility(visibility);
        value.setVisibility(visibility);
        value.setText(text);
    }

    private Gson gson() {
        return new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create();
    }

    /** Fetches the notice, with the body ViewDetailsActivity sends for one. */
    private void loadNotice(int noticeId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject details = new JsonObject();
        details.addProperty("DbCon", SessionUtils.getDbCon(this));
        details.addProperty("NoticeId", noticeId);
        details.addProperty("Entity", SessionUtils.getEntity(this));
        details.addProperty("EntityId", SessionUtils.getEntityId(this));

        ApiClient.getInstance(this).getApiService().getNoticeDetails(AppUtils.getAuthToken(this), details).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        JsonObject object = response.body().get("Notice").getAsJsonObject();
                        NoticeDetails notice = gson().fromJson(object, NoticeDetails.class);
                        mTxtType.setText(notice.getType());
                        mEdtContent.setText(TextUtils.isEmpty(notice.getDescription()) ? "" : Html.fromHtml(notice.getDescription()));
                        showRow(mTxtlblTime, mTxtTime, TextUtils.isEmpty(notice.getDate()) ? null
                                : DateUtils.convertDate("MM/dd/yyyy", notice.getDate().replace("\"", ""), "MMM dd, yyyy"));
                        if (object.has("NoticeCreationDate") && !object.get("NoticeCreationDate").isJsonNull()) {
                            mTxtCreatedDate.setText(DateUtils.convertDate("MM/dd/yyyy", object.get("NoticeCreationDate").getAsString().replace("\"", ""), "MMM dd, yyyy"));
                        }
                        showRow(mTxtNoticeFor, mtxtDummyNoticeFor, notice.getEntityFor());
                        showAttachments(notice.getAttachments());
                    } else {
                        Toast.makeText(NotificationViewActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NotificationViewActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss(NotificationViewActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(NotificationViewActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss(NotificationViewActivity.this);
            }
        });
    }

    /** Fetches the work item, with the body ViewDetailsActivity sends for one. */
    private void loadWork(int workId, String studentId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject details = new JsonObject();
        details.addProperty("WorkId", workId);
        details.addProperty("StudentId", studentId);
        details.addProperty("DbCon", SessionUtils.getDbCon(this));
        details.addProperty("Entity", SessionUtils.getEntity(this));
        details.addProperty("EntityId", SessionUtils.getEntityId(this));

        ApiClient.getInstance(this).getApiService().getWorkDetails(AppUtils.getAuthToken(this), details).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        JsonElement element = response.body().get("Work");
                        if (element != null && !element.isJsonNull()) {
                            PreviousWork work = gson().fromJson(element.getAsJsonObject(), PreviousWork.class);
                            mTxtType.setText(TextUtils.isEmpty(work.getTitle()) ? work.getType() : work.getType() + " - " + work.getTitle());
                            if (!TextUtils.isEmpty(work.getDescription())) {
                                mEdtContent.setText(Html.fromHtml(work.getDescription()));
                            }
                            // Tests show their date and time, other work its due date.
                            String date;
                            if ("Test".equalsIgnoreCase(work.getType())) {
                                date = TextUtils.isEmpty(work.getTestDateTime()) ? null
                                        : DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getTestDateTime(), "MMM dd yyyy hh:mma");
                            } else {
                                date = TextUtils.isEmpty(work.getDueDate()) ? null
                                        : DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDueDate(), "MMM dd, yyyy");
                            }
                            showRow(mTxtlblTime, mTxtTime, date);
                            if (!TextUtils.isEmpty(work.getCreatedDate())) {
                                mTxtCreatedDate.setText(DateUtils.convertDate("MM/dd/yyyy", work.getCreatedDate(), "MMM dd, yyyy"));
                            }
                            showRow(mTxtClass, mTxtclassName, work.getClassName());
                            showRow(mTxtNoticeFor, mtxtDummyNoticeFor, null);
                            showAttachments(work.getAttachments());
                        }
                    } else {
                        Toast.makeText(NotificationViewActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NotificationViewActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss(NotificationViewActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(NotificationViewActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss(NotificationViewActivity.this);
            }
        });
    }

    /**
     * One thumbnail per picture in llImage, from the server's NoticeImages or WorkImages folder of
     * the school; a tap opens the pictures in the slide screen.
     */
    private void showAttachments(ArrayList<Attachment> attachments) {
        mLayout.removeAllViews();
        if (attachments == null) {
            return;
        }
        final ArrayList<String> imageUrls = new ArrayList<>();
        String folder = noticeType.equalsIgnoreCase("Work") ? "WorkImages/" : "NoticeImages/";
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        for (Attachment attachment : attachments) {
            String fileType = attachment.getFileType();
            String path = attachment.getFileName();
            if (TextUtils.isEmpty(path) || fileType == null
                    || !(fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("png"))) {
                continue;
            }
            if (!URLUtil.isValidUrl(path)) {
                path = SessionUtils.getBaseUrl(this) + folder + SessionUtils.getSchoolCode(this) + "/" + path;
            }
            imageUrls.add(path);
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 12);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide 3 keeps its request in the view's plain tag: the path goes under a tag id.
            imageView.setTag(R.id.tag_view_position, path);
            imageView.setImageDrawable(AppUtils.getDrawable(this, R.drawable.gallery_info));
            Glide.with(this).load(path.replace(" ", "%20")).asBitmap().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NotificationViewActivity.this, ImageSlideActivtiy.class)
                            .putStringArrayListExtra("BraviBex.intent.extra.IMAGES", imageUrls)
                            .putExtra(AppUtils.EXTRA_POSITION, imageUrls.indexOf(v.getTag(R.id.tag_view_position))));
                }
            });
            mLayout.addView(imageView);
        }
    }
}
