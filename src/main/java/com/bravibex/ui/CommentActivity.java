/*
 * Loads the comments for one item when the screen opens and shows them in a ListView. The extras
 * fix which id key and value every request carries. Both the load and the add request go through
 * send, which reads the answer: a Comments array is shown, while a plain success clears the input
 * and starts a reload through send again. All requests share one LoadingDialog.
 */
package com.bravibex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The comments on a work or a notice (who, when, the text) and a box that adds one as the
 * session's user. CALL_FROM and WORK_ID tell what is commented on: a notice for the callers that
 * ViewDetailsActivity marks a notice seen for, else a work; the teacher id and the admin flag go
 * with a new comment.
 */
public class CommentActivity extends BaseActivity {

    private ListView mListComments;
    private View mLayoutNoRecord;
    private EditText mEdtComment;
    private LoadingDialog loadingDialog;
    /** "NoticeId" or "WorkId", sent with WORK_ID. */
    private String itemKey;
    private int workId;
    private String teacherId;
    private boolean isAdmin;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        loadingDialog = new LoadingDialog(this, "Please wait...");
        mListComments = findViewById(R.id.listComments);
        mLayoutNoRecord = findViewById(R.id.relative_no_record);
        mEdtComment = findViewById(R.id.edtComment);

        String callFrom = getIntent().getStringExtra("BraviBex.intent.extra.CALL_FROM");
        // The match is case-insensitive; any other CALL_FROM value, including a missing one
        // (null), gives "WorkId".
        itemKey = "Notice".equalsIgnoreCase(callFrom) || PreviousNoticeFragment.class.getSimpleName().equalsIgnoreCase(callFrom) ? "NoticeId" : "WorkId";
        // WORK_ID defaults to 0 when absent, and that id is sent with whichever key was chosen.
        workId = getIntent().getIntExtra("BraviBex.intent.extra.WORK_ID", 0);
        teacherId = getIntent().getStringExtra("BraviBex.intent.extra.TEACHER_ID");
        isAdmin = getIntent().getBooleanExtra("BraviBex.intent.extra.is_admin", false);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
        // The first load runs only with a network; otherwise the list stays empty until a comment
        // is sent.
        if (NetworkUtils.isNetworkAvailable(this)) {
            send(ApiClient.getInstance(this).getApiService().getComments(AppUtils.getAuthToken(this), params()));
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new object on every call, so the comment fields added by addComment never end up
     * in the reload request.
     */
    private JsonObject params() {
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        params.addProperty(itemKey, workId);
        return params;
    }

    /** Sends the comment typed, as markNoticeSeen names the user; an empty one is refused. */
    private void addComment() {
        // The text is trimmed, so a comment made only of spaces is refused.
        String comment = mEdtComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "Please enter comment.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject params = params();
        params.addProperty("Comment", comment);
        params.addProperty("Entity", SessionUtils.getEntity(this));
        // For user role 2 the session's student id is sent; every other role sends the session's
        // user id.
        params.addProperty("UserId", SessionUtils.getUserRole(this) == 2 ? SessionUtils.getStudentId(this) : SessionUtils.getUserId(this));
        params.addProperty("TeacherId", teacherId);
        params.addProperty("IsAdmin", isAdmin);
        send(ApiClient.getInstance(this).getApiService().addComment(AppUtils.getAuthToken(this), params));
    }

    /** Sends the request; the comments answer shows, an added comment clears the box and reloads them. */
    private void send(Call<JsonObject> request) {
        // Each chained reload calls send again and shows the dialog anew.
        loadingDialog.show();
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before the answer is handled, so a reload started below
                // can show it again.
                loadingDialog.dismiss(CommentActivity.this);
                if (response.isSuccessful() && response.body() != null) {
                    if (!response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        Toast.makeText(CommentActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (response.body().has("Comments")) {
                        showComments(response.body().getAsJsonArray("Comments"));
                    } else {
                        // The input is cleared only after the server accepts the comment, so a
                        // failed send keeps the typed text.
                        mEdtComment.setText("");
                        send(ApiClient.getInstance(CommentActivity.this).getApiService().getComments(AppUtils.getAuthToken(CommentActivity.this), params()));
                    }
                } else {
                    Toast.makeText(CommentActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(CommentActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss(CommentActivity.this);
            }
        });
    }

    private void showComments(JsonArray comments) {
        // The same keys are also passed as SimpleAdapter's from-columns, matched in order to
        // txtName, txtDate and txtComment.
        String[] keys = {"Name", "Date", "Comment"};
        mListComments.setAdapter(new SimpleAdapter(this, AppUtils.texts(comments, keys), R.layout.adapter_comment,
                keys, new int[]{R.id.txtName, R.id.txtDate, R.id.txtComment}));
        // An empty array shows the no-record view; the list's own visibility is never changed.
        mLayoutNoRecord.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // A request still in flight could otherwise leave the dialog showing over a destroyed
        // activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
        super.onDestroy();
    }
}
