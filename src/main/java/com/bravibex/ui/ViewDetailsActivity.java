/*
 * Shows the details of one work item or notice and lets the user act on it. The details come
 * either from values the launching intent already carries or from the server by id. onCreate takes
 * one of three paths. If the extras have no ID key, it fills the views from the extras and uses
 * CALL_FROM to choose the buttons and the type. If there is an ID and CALL_FROM is Work, it calls
 * loadWork; any other ID case calls loadNotice. Fields set during setup (type, callFrom, workId,
 * approved, commentEnabled, isDelete, seenHideEnabled) are read later by the click handlers and
 * onPrepareOptionsMenu. Attachments and solution files are opened from an app folder on external
 * storage, or downloaded into it first by the two AsyncTask classes.
 */
package com.bravibex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bravibex.Fragment.ApprovedWorkFragment;
import com.bravibex.Fragment.HomeworkNoticeFragment;
import com.bravibex.Fragment.PreviousHomeworkFragment;
import com.bravibex.Fragment.PreviousNoticeFragment;
import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.adapter.BooleanTypeAdapter;
import com.bravibex.model.Attachment;
import com.bravibex.model.NoticeDetails;
import com.bravibex.model.PreviousWork;
import com.bravibex.model.Recipient;
import com.bravibex.ui.widget.CircleImageView;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.FileDownloader;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ViewDetailsActivity extends BaseActivity {
    /**
     * Reset to false in onCreate and set to true after a successful update, approve, reject or
     * delete. Because it is public and static, its value stays readable after this activity has
     * finished.
     */
    public static boolean dataChanged = false;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.txtContent)
    TextView mTxtContent;
    /**
     * Holds the raw description text. It is made editable only for approval status 0 from the
     * previous-homework source. The copy button and updateWork both read their text from it.
     */
    @BindView(R.id.edtContent)
    EditText mEdtContent;
    @BindView(R.id.txtCreatedDate)
    TextView mTxtCreatedDate;
    /**
     * Shown only when the item has a solution file. Its label switches between download and view
     * depending on whether the file is already on local storage.
     */
    @BindView(R.id.textDownload)
    TextView mTxtDownloadSolution;
    @BindView(R.id.txtSubject)
    TextView mTxtSubject;
    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;
    @BindView(R.id.txtTime)
    TextView mTxtTime;
    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;
    /**
     * Filled by showRecipients with one inflated row per recipient. It is cleared first on each
     * call, so calling it again does not duplicate rows.
     */
    @BindView(R.id.txtSendLayout)
    LinearLayout mTxtSendLayout;
    @BindView(R.id.txtTitle)
    TextView mTxtTitle;
    @BindView(R.id.txtTitleDetail)
    TextView mTxtTitleDetail;
    @BindView(R.id.txtType)
    TextView mTxtType;
    @BindView(R.id.btnCancel)
    Button mBtnCancel;
    @BindView(R.id.btnSave)
    Button mBtnSave;
    @BindView(R.id.btnSubmitHomework)
    Button btnSubmitHomework;
    @BindView(R.id.txtDetailsPhoto)
    TextView txtDetailsPhoto;
    /**
     * Filled by showImages with one tile per attachment. Each tile's ImageView id is set to the
     * attachment's index in the list.
     */
    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;
    @BindView(R.id.txtNote)
    TextView txtNote;
    @BindView(R.id.layoutFromDate)
    LinearLayout layoutFromDate;
    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txtFromDate)
    TextView mTxtFromDate;
    /**
     * Receives the entity-for text on every path, but onCreate sets it to GONE and nothing in this
     * class makes it visible again.
     */
    @BindView(R.id.txtDummyNoticeFor)
    TextView mtxtDummyNoticeFor;
    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.txtlblTime)
    TextView mTxtlblTime;
    /**
     * type is "work" or "notice" in some letter case and is always compared case-insensitively. It
     * chooses the server image folder, which delete call runs and whether the seen item shows.
     * solutionFile starts as an empty string, so the contains checks on it do not throw before a
     * solution is set. callFrom names the source screen, and on the extras path it is compared
     * without a null check.
     */
    private String type = "", solutionFile = "", callFrom, entityFor, teacherId;
    /**
     * approved controls delete-item visibility when isDelete does not apply. It also decides
     * whether the description field gets the scroll touch listener. isAdmin and workSubmitted are
     * only passed on to the next screen, and workSubmitted also chooses the submit button's label.
     */
    private boolean approved, commentEnabled, isAdmin, isDelete, workSubmitted;
    /**
     * Id of the current work item or notice. The notice paths reuse it as NoticeId in the seen,
     * load and delete requests.
     */
    private int workId;
    /**
     * Defaults to true when the extra is absent. It affects only users with role 3: when false,
     * the seen menu item stays hidden for them.
     */
    private boolean seenHideEnabled = true;
    /**
     * Created in onCreate before any request can start. It is shown before server calls and
     * dismissed in every callback and in onDestroy.
     */
    private LoadingDialog progressDialog;

    /**
     * Takes the text after the last dot as the extension and asks the platform MIME map for its
     * type. For example, "note.mp3" gives "mp3" and then "audio/mpeg". A path with no dot is
     * looked up whole, and the result is null when no type matches.
     */
    private String getMimeType(String path) {
        String[] tokens = path.split("\\.");
        String extension = tokens[tokens.length - 1];
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Resolves name inside dir and refuses any name whose canonical path lands outside it. For
     * example, with dir /sdcard/BraviBex and name "../a.pdf", the canonical path is
     * /sdcard/a.pdf, which does not start with "/sdcard/BraviBex/", so an IOException is
     * thrown. The trailing separator in base stops a sibling folder such as BraviBexX from
     * passing the prefix test.
     */
    private static File resolveInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        // Both sides are canonical paths, so a symbolic link inside dir that points somewhere else
        // is refused in the same way as "..".
        if (!file.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid file name: " + name);
        return file;
    }

    /**
     * Handles all five bound buttons by view id. Cancel and save choose their action by reading
     * back the label text that onCreate gave them. For example, a cancel label of "Reject" calls
     * rejectWork, and any other label closes the screen. A save label of "Approve" approves,
     * "Update" updates, and any other label does nothing.
     */
    @OnClick({R.id.btnCancel, R.id.btnSave, R.id.textDownload, R.id.img_copy, R.id.btnSubmitHomework})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                if (mBtnCancel.getText().toString().equalsIgnoreCase("Reject"))
                    rejectWork();
                else
                    finish();
                break;
            case R.id.btnSave:
                if (mBtnSave.getText().toString().equalsIgnoreCase("Approve"))
                    approveWork();
                else if (mBtnSave.getText().toString().equalsIgnoreCase("Update"))
                    updateWork();
                break;
            case R.id.textDownload:
                File file;
                String msg = "";
                // The solution is kept under BraviBex on external storage. If it already
                // exists it is opened, otherwise it is downloaded when a network is available.
                if (solutionFile.contains(".pdf"))
                    file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + solutionFile);
                else
                    file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + solutionFile);
                // The viewer intent always declares application/pdf, whatever the file's
                // extension. queryIntentActivities checks that some app can handle it before
                // startActivity is called.
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (list.size() > 0) {
                        startActivity(intent);
                        return;
                    } else {
                        msg = "There is no application to show pdf file";
                    }
                } else {
                    // Only names containing ".pdf" or ".doc" start a download; the task opens the
                    // file when the download finishes. Both branches return here, so no toast
                    // follows.
                    if (NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
                        if (solutionFile.contains(".pdf"))
                            new SolutionDownloadTask().execute(SessionUtils.getBaseUrl(this) + "UploadedPdf/" + solutionFile, solutionFile);
                        else if (solutionFile.contains(".doc"))
                            new SolutionDownloadTask().execute(SessionUtils.getBaseUrl(this) + "UploadedPdf/" + solutionFile, solutionFile);
                        return;
                    } else {
                        msg = getString(R.string.no_network);
                    }
                }
                // Reached only when the file exists but no app can open it, or when the file is
                // missing and there is no network.
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_copy:
                // Copies the current text of the description field, which is set on both the
                // extras path and the notice path. The same text is used as the clip's label.
                String text = mEdtContent.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(text, text);
                assert clipboard != null;
                clipboard.setPrimaryClip(clip);
                msg = "Text copied.";
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSubmitHomework:
                // Passes the current workId and workSubmitted flag to the next screen.
                startActivity(new Intent(this, SubmitHomeworkActivity.class).putExtra("BraviBex.intent.extra.WORK_ID", workId).putExtra("BraviBex.intent.extra.is_work_submitted", workSubmitted));
                break;

        }
    }

    /**
     * Sets up the toolbar, reads the intent extras and fills the views, then adds a touch listener
     * and sets the keyboard mode. Extras without an ID key carry the full item, and the CALL_FROM
     * value decides the layout. An ID with CALL_FROM of Work loads a work item from the server.
     * Any other ID is loaded as a notice.
     */
    @Override
    @SuppressLint({"RestrictedApi", "ClickableViewAccessibility", "SetTextI18n"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields. Every view field is null until this call has run, so nothing
        // above it can touch views.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Work Details");
        }
        // The loading dialog must exist before loadNotice, loadWork or any button handler shows
        // it.
        progressDialog = new LoadingDialog(this, "Please wait...");
        // The flag is static and may still be true from an earlier instance, so it is cleared at
        // the start of each screen.
        dataChanged = false;
        mTxtNoticeFor.setVisibility(View.GONE);
        mtxtDummyNoticeFor.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().getExtras().containsKey("BraviBex.intent.extra.enable_is_seen_hide")) {
                seenHideEnabled = getIntent().getExtras().getBoolean("BraviBex.intent.extra.enable_is_seen_hide");
            }
            if (getIntent().getExtras().containsKey("BraviBex.intent.extra.is_work_submitted")) {
                workSubmitted = getIntent().getExtras().getBoolean("BraviBex.intent.extra.is_work_submitted");
            }
            // Without an ID key, every value shown comes from the extras themselves and no details
            // request is made.
            if (!getIntent().getExtras().containsKey("BraviBex.intent.extra.ID")) {
                if (bundle.containsKey("BraviBex.intent.extra.is_admin")) {
                    isAdmin = bundle.getBoolean("BraviBex.intent.extra.is_admin");
                }
                if (bundle.containsKey("BraviBex.intent.extra.is_delete")) {
                    isDelete = bundle.getBoolean("BraviBex.intent.extra.is_delete");
                }
                if (bundle.containsKey("BraviBex.intent.extra.TEACHER_ID")) {
                    teacherId = bundle.getString("BraviBex.intent.extra.TEACHER_ID");
                }
                // Users with role 2 or 4 never see the recipient list. Other users see it only
                // when extra_entity_for is non-empty.
                if (SessionUtils.getUserRole(this) != 2 && SessionUtils.getUserRole(this) != 4) {
                    entityFor = bundle.getString("extra_entity_for");
                    if (entityFor != null && !TextUtils.isEmpty(entityFor)) {
                        showRecipients(bundle.getParcelableArrayList(AppUtils.EXTRA_RECIPIENTS));
                    } else
                        mTxtSendTo.setVisibility(View.GONE);
                } else
                    mTxtSendTo.setVisibility(View.GONE);
                workId = bundle.getInt("BraviBex.intent.extra.WORK_ID");
                getSupportActionBar().setTitle((bundle.getString("BraviBex.intent.extra.TYPE")));
                mTxtType.setText(bundle.getString("BraviBex.intent.extra.TYPE"));
                mEdtContent.setText(bundle.getString("BraviBex.intent.extra.DESCRIPTION"));
                // The view shows the description rendered from HTML, and LinkMovementMethod makes
                // its links clickable. The edit field holds the same string unrendered.
                mTxtContent.setText(Html.fromHtml(bundle.getString("BraviBex.intent.extra.DESCRIPTION")));
                mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());

                // Comments follow the enable_comment extra but are turned off when FROM_DATE lies
                // after today. Today is cut to midnight by stripTime and the parsed date also has
                // no time. So a from-date of today is not after it and comments stay on, while a
                // from-date two days ahead turns them off.
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.enable_comment")) {
                    commentEnabled = bundle.getBoolean("BraviBex.intent.extra.enable_comment");
                    Date currentDate = stripTime(new Date());
                    if (bundle.containsKey("BraviBex.intent.extra.FROM_DATE")) {
                        Date fromDate = DateUtils.parseDate("MMM dd, yyyy", bundle.getString("BraviBex.intent.extra.FROM_DATE"));
                        if (fromDate != null && fromDate.after(currentDate))
                            commentEnabled = false;
                        // Makes the system call onPrepareOptionsMenu again so the comment item
                        // reflects the new commentEnabled value.
                        invalidateOptionsMenu();
                    }
                }
                if (getIntent().getExtras().containsKey("BraviBex.intent.extra.is_solution")
                        && bundle.getBoolean("BraviBex.intent.extra.is_solution")) {
                    mTxtDownloadSolution.setVisibility(View.VISIBLE);
                    solutionFile = bundle.getString(AppUtils.EXTRA_SOLUTION_FILE);
                    // Chooses the label by whether the solution file already exists in the app
                    // folder. That same check decides, on click, whether to open the file or
                    // download it.
                    if (new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + solutionFile).exists())
                        mTxtDownloadSolution.setText("Click here to view solution");
                    else
                        mTxtDownloadSolution.setText("Click here to download solution");
                } else
                    mTxtDownloadSolution.setVisibility(View.GONE);
                // The title row, the time row and the from-date row are each hidden when their
                // extra is missing or empty, instead of showing a blank value.
                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_TITLE) && !TextUtils.isEmpty(bundle.getString(AppUtils.EXTRA_TITLE))) {
                    mTxtTitleDetail.setText(bundle.getString(AppUtils.EXTRA_TITLE));
                    mTxtTitle.setVisibility(View.VISIBLE);
                    mTxtTitleDetail.setVisibility(View.VISIBLE);
                } else {
                    mTxtTitle.setVisibility(View.GONE);
                    mTxtTitleDetail.setVisibility(View.GONE);
                }
                if (bundle.containsKey("BraviBex.intent.extra.DATE") && !TextUtils.isEmpty(bundle.getString("BraviBex.intent.extra.DATE"))) {
                    mTxtTime.setText(bundle.getString("BraviBex.intent.extra.DATE"));
                } else {
                    mTxtTime.setVisibility(View.GONE);
                    mTxtlblTime.setVisibility(View.GONE);
                }
                if (bundle.containsKey("BraviBex.intent.extra.FROM_DATE") && !TextUtils.isEmpty(bundle.getString("BraviBex.intent.extra.FROM_DATE")))
                    mTxtFromDate.setText(bundle.getString("BraviBex.intent.extra.FROM_DATE"));
                else
                    layoutFromDate.setVisibility(View.GONE);
                mTxtCreatedDate.setText(bundle.getString("BraviBex.intent.extra.SELECTED_DATE"));
                mTxtSubject.setText(bundle.getString("BraviBex.intent.extra.SUBJECT"));
                mTxtTeacher.setText(bundle.getString("BraviBex.intent.extra.TEACHER"));
                mTxtClass.setText(bundle.getString("BraviBex.intent.extra.CLASS_NAME"));
                callFrom = bundle.getString("BraviBex.intent.extra.CALL_FROM");
                // Bundle.getInt returns 0 when the key is absent, so a missing status takes the
                // editable case below.
                int approvalStatus = bundle.getInt("BraviBex.intent.extra.APPROVAL_STATUS");
                mtxtDummyNoticeFor.setText(bundle.getString("extra_entity_for"));
                if (bundle.containsKey("BraviBex.intent.extra.APPROVAL_STATUS")) {
                    approved = bundle.getBoolean("BraviBex.intent.extra.APPROVAL_STATUS");
                }
                // Users with role 2 coming from HomeWork get the submit button, labelled by
                // workSubmitted, and the work is reported as seen. Notice sources report the
                // notice as seen for roles 2 and 3.
                if (!TextUtils.isEmpty(callFrom) && callFrom.equalsIgnoreCase("HomeWork") && SessionUtils.getUserRole(this) == 2) {
                    btnSubmitHomework.setText((workSubmitted ? "View Submitted Homework" : "Submit Homework") + " ");
                    btnSubmitHomework.setVisibility(View.VISIBLE);
                    markWorkSeen();
                } else if (!TextUtils.isEmpty(callFrom) && (callFrom.equalsIgnoreCase("Notice") || callFrom.equalsIgnoreCase("PreviousNoticeFragment"))
                        && (SessionUtils.getUserRole(this) == 2 || SessionUtils.getUserRole(this) == 3)) {
                    markNoticeSeen();
                }
                // The source screen decides the type and which controls show. The rule is that
                // only the approval path shows Approve and Reject, and only status 0 from previous
                // homework allows editing.
                if (callFrom.equalsIgnoreCase(PreviousHomeworkFragment.class.getSimpleName())) {
                    type = "work";
                    // Status 0 makes the description editable and shows Update. Setting approved
                    // to true also shows the delete item and leaves out the touch listener below.
                    // Case 1 relabels the time as "Due Date" and then falls through into case 2,
                    // so both statuses end read-only with no buttons. Any other status keeps the
                    // layout's default visibility.
                    switch (approvalStatus) {
                        case 0:
                            mBtnSave.setVisibility(View.VISIBLE);
                            mBtnSave.setText("Update");
                            approved = true;
                            mEdtContent.setFocusable(true);
                            mEdtContent.setEnabled(true);
                            invalidateOptionsMenu();
                            break;
                        case 1:
                            mTxtlblTime.setText("Due Date");
                        case 2:
                            mBtnSave.setVisibility(View.GONE);
                            mBtnCancel.setVisibility(View.GONE);
                            mTxtContent.setVisibility(View.VISIBLE);
                            mEdtContent.setVisibility(View.GONE);
                            break;
                    }
                } else if (callFrom.equalsIgnoreCase(HomeworkNoticeFragment.class.getSimpleName()) || callFrom.equalsIgnoreCase("Homework") || callFrom.equalsIgnoreCase(ApprovedWorkFragment.class.getSimpleName())) {
                    type = "work";
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else if (callFrom.equalsIgnoreCase(PreviousNoticeFragment.class.getSimpleName())) {
                    type = "notice";
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Announcements"));
                    invalidateOptionsMenu();
                    mBtnSave.setVisibility(View.GONE);
                    mBtnCancel.setVisibility(View.GONE);
                    findViewById(R.id.llInfo).setVisibility(View.GONE);
                    mTxtContent.setVisibility(View.VISIBLE);
                    mEdtContent.setVisibility(View.GONE);
                } else {
                    type = "work";
                    mBtnSave.setVisibility(View.VISIBLE);
                    mBtnSave.setText("Approve");
                    mBtnCancel.setText("Reject");
                }
                showImages(bundle.getParcelableArrayList("BraviBex.intent.extra.IMAGES"));
            } else if (getIntent().getExtras().containsKey("BraviBex.intent.extra.CALL_FROM")
                    && getIntent().getExtras().getString("BraviBex.intent.extra.CALL_FROM").equalsIgnoreCase("Work")) {
                // Both workId and the request use the ID extra. callFrom "work" later chooses
                // WorkSeenActivity for the seen item.
                workId = getIntent().getExtras().getInt("BraviBex.intent.extra.ID");
                callFrom = "work";
                type = "work";
                loadWork(getIntent().getExtras().getInt("BraviBex.intent.extra.ID"));
            } else {
                callFrom = "Notice";
                type = "Notice";
                workId = getIntent().getExtras().getInt("BraviBex.intent.extra.ID");
                mTxtDownloadSolution.setVisibility(View.GONE);
                getSupportActionBar().setTitle("Notice Details");
                loadNotice(getIntent().getExtras().getInt("BraviBex.intent.extra.ID"));
            }
        }
        // While a finger is on the description field, the parent views are told not to intercept
        // touches, so the text scrolls inside the field. ACTION_UP gives scrolling back to the
        // parent. Returning false still lets the field handle the event itself.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edtContent) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        };
        // approved is false for every path except status 0 from previous homework or an explicit
        // APPROVAL_STATUS extra.
        if (!approved)
            mEdtContent.setOnTouchListener(touchListener);
        // The keyboard stays hidden when the screen opens, and the window resizes instead of being
        // covered when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Uses a Calendar in the default time zone and zone to keep the same day at midnight. For
     * example, a time of 15:42:10.500 becomes 00:00:00.000 of that day. Comparing two stripped
     * dates then compares days only.
     */
    public static Date stripTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
        cal.set(Calendar.MINUTE, 0); // set minutes to zero
        cal.set(Calendar.SECOND, 0); //set seconds to zero
        cal.set(Calendar.MILLISECOND, 0); //set milliseconds to zero
        return cal.getTime();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_view_details;
    }

    /**
     * Rebuilds the attachment strip from the list; a null or empty list leaves it empty and the
     * labels hidden. A file name that is not already a URL gets the base URL plus NoticeImages or
     * WorkImages and the school code. Image paths are collected in imageUrls in list order, so a
     * tap can open the slide screen at the right image. For example, attachments [pdf, jpg, png]
     * give imageUrls [jpg, png], and tapping the png opens position 1.
     */
    private void showImages(final ArrayList<Attachment> attachments) {
        mLinearImage.removeAllViews();
        final ArrayList<String> imageUrls = new ArrayList<>();
        if (attachments != null && attachments.size() > 0) {
            txtDetailsPhoto.setVisibility(View.VISIBLE);
            txtNote.setVisibility(View.VISIBLE);
            // j always equals i, so each tile's id equals its attachment index.
            for (int i = 0, j = 0; i < attachments.size(); i++, j++) {
                final Attachment attachment = attachments.get(i);
                String path = attachment.getFileName();
                if (type.equalsIgnoreCase("Notice")) {
                    if (!URLUtil.isValidUrl(path))
                        path = SessionUtils.getBaseUrl(this) + "NoticeImages/" + SessionUtils.getSchoolCode(this) + "/" + path;
                } else {
                    if (!URLUtil.isValidUrl(path))
                        path = SessionUtils.getBaseUrl(this) + "WorkImages/" + SessionUtils.getSchoolCode(this) + "/" + path;
                }
                String fileType = attachment.getFileType();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View mainView = inflater.inflate(R.layout.image_view_home_work, null);
                ImageView mainImage = mainView.findViewById(R.id.imageviewMain);
                View btnCross = mainView.findViewById(R.id.btnCross);
                btnCross.setVisibility(View.GONE);
                mainImage.setId(j);
                // A tile with an empty file type or path is still added but gets no click
                // listener. A type other than jpg, jpeg, png, pdf or m4a gets a listener but keeps
                // the layout's default image.
                if (!TextUtils.isEmpty(fileType) && !TextUtils.isEmpty(path)) {
                    // The view id set above is the attachment index. The click listener reads it
                    // back to find the attachment. An image's position tag holds its path in imageUrls.
                    if (fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("png")) {
                        imageUrls.add(path);
                        mainImage.setTag(R.id.tag_view_position, path);
                        Drawable drawable = AppUtils.getDrawable(this, R.drawable.gallery_info);
                        mainImage.setImageDrawable(drawable);
                        // The placeholder drawable shows until Glide's bitmap arrives. Spaces are
                        // encoded as %20 so names that contain spaces still form a valid URL.
                        Glide.with(this).load(path.replace(" ", "%20")).asBitmap().into(mainImage);
                    } else if (fileType.equalsIgnoreCase("pdf")) {
                        Drawable drawable = AppUtils.getDrawable(this, R.drawable.pdf);
                        mainImage.setImageDrawable(drawable);
                    } else if (fileType.equalsIgnoreCase("m4a")) {
                        Drawable drawable = AppUtils.getDrawable(this, R.drawable.ic_speaker);
                        mainImage.setImageDrawable(drawable);
                    }
                    mainImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finds the attachment from the tile id set in the loop. Reading the
                            // attachment from the view at click time, instead of capturing the
                            // loop variable, keeps each tile tied to its own entry.
                            final Attachment finalAttachment = attachments.get(v.getId());
                            String path;
                            // PDF and m4a attachments are opened or streamed. Every other type is
                            // treated as an image and goes to the slide screen.
                            if (finalAttachment.getFileType().contains("pdf") || finalAttachment.getFileType().contains("m4a")) {
                                path = finalAttachment.getFileName();
                                if (type.equalsIgnoreCase("Notice")) {
                                    if (!URLUtil.isValidUrl(path))
                                        path = SessionUtils.getBaseUrl(ViewDetailsActivity.this) + "NoticeImages/" + SessionUtils.getSchoolCode(ViewDetailsActivity.this) + "/" + path;
                                } else {
                                    if (!URLUtil.isValidUrl(path))
                                        path = SessionUtils.getBaseUrl(ViewDetailsActivity.this) + "WorkImages/" + SessionUtils.getSchoolCode(ViewDetailsActivity.this) + "/" + path;
                                }
                                // The local copy is named by the raw attachment file name, not the
                                // full URL. The same name is passed to the download task, so a
                                // later tap finds the file.
                                if (path.contains(".pdf")) {
                                    File file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + finalAttachment.getFileName());
                                    if (file.exists()) {
                                        Uri uri = null;
                                        String mimeType = null;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        if (path.contains("pdf")) {
                                            uri = Uri.fromFile(file);
                                            mimeType = "application/pdf";
                                            intent.setDataAndType(uri, mimeType);
                                        } else if (path.contains("doc")) {
                                            uri = Uri.fromFile(file);
                                            mimeType = "application/msword";
                                            intent.setDataAndType(uri, mimeType);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());
                                        if (list.size() > 0) {
                                            startActivity(intent);
                                            return;
                                        } else {
                                            Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // The download uses the full URL and saves under the raw
                                        // file name. The task opens the file when it completes.
                                        if (NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
                                            if (path.contains(".pdf"))
                                                new AttachmentDownloadTask().execute(path, finalAttachment.getFileName());
                                            else if (path.contains(".doc"))
                                                new AttachmentDownloadTask().execute(path, finalAttachment.getFileName());
                                            return;
                                        } else {
                                            Toast.makeText(ViewDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // For m4a, the remote URL is handed to any app that handles
                                    // the MIME type taken from its extension.
                                    // ActivityNotFoundException is caught because no availability
                                    // check is made here.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(path), getMimeType(path));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(ViewDetailsActivity.this, "There is no application to view this document.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Sends the whole image list and the index of the tapped image's
                                // path. indexOf returns -1 if the tag is not in the list.
                                startActivity(new Intent(ViewDetailsActivity.this, ImageSlideActivtiy.class).putStringArrayListExtra("BraviBex.intent.extra.IMAGES", imageUrls).putExtra(AppUtils.EXTRA_POSITION, imageUrls.indexOf(v.getTag(R.id.tag_view_position))));
                            }
                        }
                    });
                }
                mLinearImage.addView(mainView);
            }
        }
    }

    /**
     * Sets the "Sent to" line and adds a row per recipient. entityFor must be non-null because
     * equalsIgnoreCase is called on it, and both callers check this first. "School" shows one line
     * and no rows. Otherwise more than one recipient makes the word plural. For example, "Group"
     * with three recipients gives "Sent to Groups", and "class" with two gives "Sent to classes".
     */
    @SuppressLint("SetTextI18n")
    private void showRecipients(ArrayList<Recipient> recipients) {
        mTxtSendLayout.removeAllViews();
        if (entityFor.equalsIgnoreCase("School")) {
            mTxtSendTo.setText("Sent to " + entityFor);
            return;
        }
        if (recipients != null && recipients.size() > 0) {
            mTxtSendTo.setText("Sent to " + entityFor);
            if (recipients.size() > 1)
                if (entityFor.equalsIgnoreCase("class"))
                    mTxtSendTo.setText("Sent to " + entityFor + "es");
                else
                    mTxtSendTo.setText("Sent to " + entityFor + "s");
            for (int i = 0; i < recipients.size(); i++) {
                Recipient recipient = recipients.get(i);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View singleView = inflater.inflate(R.layout.layout_send_to, null);
                TextView txtTitile = singleView.findViewById(R.id.txt_titile);
                TextView txtMain = singleView.findViewById(R.id.txt_main);
                CircleImageView imgKid = singleView.findViewById(R.id.imgKid);
                txtMain.setVisibility(View.GONE);
                txtTitile.setText(recipient.getName());
                // Class rows never show a picture. Other rows load the recipient's image from the
                // Pics folder for the school, or show the empty-person image when there is none.
                if (!TextUtils.isEmpty(recipient.getImage())) {
                    String path = SessionUtils.getBaseUrl(this) + "Pics/" + SessionUtils.getSchoolCode(this) + "/" + recipient.getImage();
                    if (!entityFor.equalsIgnoreCase("class"))
                        Glide.with(this).load(path).asBitmap().into(imgKid);
                    else imgKid.setVisibility(View.GONE);
                } else
                if (!entityFor.equalsIgnoreCase("class"))
                    imgKid.setImageResource(R.drawable.person_image_empty);
                else imgKid.setVisibility(View.GONE);
                mTxtSendLayout.addView(singleView);
            }
        } else {
            mTxtSendTo.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a notice by id and fills the same views the extras path uses. The request sends
     * DbCon, NoticeId, Entity and EntityId with the auth token. Without a network it shows a toast
     * and never shows the dialog. Every response or failure dismisses the dialog.
     */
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

        ApiClient
                .getInstance(this)
                .getApiService()
                .getNoticeDetails(AppUtils.getAuthToken(this), details)
                .enqueue(new Callback<JsonObject>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Only a Success status fills the screen. A status other than OK or
                            // Success shows the server's Message.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                JsonObject noticeObject = response.body().get("Notice").getAsJsonObject();
                                mBtnSave.setVisibility(View.GONE);
                                mBtnCancel.setVisibility(View.GONE);
                                getSupportActionBar().setTitle("NOTICE");

                                // Gson is set to lenient and given the BooleanTypeAdapter for
                                // boolean fields before it maps the notice object to
                                // NoticeDetails.
                                NoticeDetails notice = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create().fromJson(noticeObject, NoticeDetails.class);
                                layoutFromDate.setVisibility(View.GONE);
                                mTxtType.setText(notice.getType());
                                mEdtContent.setText(notice.getDescription());
                                mtxtDummyNoticeFor.setText(notice.getEntityFor());
                                if (!TextUtils.isEmpty(notice.getDate())) {
                                    // Quote characters are stripped before parsing. The date is
                                    // then converted from MM/dd/yyyy to MMM dd, yyyy, the same
                                    // form the extras path shows.
                                    String date = notice.getDate().replace("\"", "");
                                    String newDate = DateUtils.formatDate("MMM dd, yyyy", DateUtils.parseDate("MM/dd/yyyy", date));
                                    mTxtTime.setText(newDate);
                                } else {
                                    mTxtTime.setVisibility(View.INVISIBLE);
                                    mTxtlblTime.setVisibility(View.INVISIBLE);
                                }
                                // The creation date is read from the raw JSON object, not from the
                                // mapped NoticeDetails.
                                String createdDate = DateUtils.convertDate("MM/dd/yyyy", noticeObject.get("NoticeCreationDate").getAsString().replace("\"", ""), "MMM dd, yyyy");
                                mTxtCreatedDate.setText(createdDate);
                                showImages(notice.getAttachments());
                                // This only ever turns comments on; a notice with comments
                                // disabled leaves the current value unchanged.
                                if (notice.isCommentEnabled())
                                    commentEnabled = true;
                                invalidateOptionsMenu();
                                // entityFor is set before showRecipients, which reads the field
                                // and not a parameter.
                                entityFor = notice.getEntityFor();
                                if (entityFor != null && !TextUtils.isEmpty(entityFor))
                                    showRecipients(notice.getRecipients());
                                else
                                    mTxtSendTo.setVisibility(View.GONE);
                            } else
                                Toast.makeText(ViewDetailsActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every response branch, so the dialog closes whether or not
                        // the server reported success.
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Sends the edited description with workId. On Success it sets dataChanged and RESULT_OK and
     * closes the screen. A status other than OK or Success shows the server's Message, and an
     * unsuccessful HTTP response shows its message.
     */
    private void updateWork() {
        if (!NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(ViewDetailsActivity.this));
        params.addProperty("Description", mEdtContent.getText().toString());
        params.addProperty("WorkId", workId);


        ApiClient.getInstance(ViewDetailsActivity.this).getApiService().updateWork(AppUtils.getAuthToken(ViewDetailsActivity.this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                Toast.makeText(getApplicationContext(), "Work description updated  successfully", Toast.LENGTH_SHORT).show();
                                dataChanged = true;
                                setResult(RESULT_OK);
                                finish();
                            } else
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Asks the server to approve workId. On Success it sets dataChanged and closes the screen
     * without calling setResult, so callers see the change only through the flag.
     */
    private void approveWork() {
        if (!NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(ViewDetailsActivity.this));
        params.addProperty("WorkId", workId);


        ApiClient.getInstance(ViewDetailsActivity.this).getApiService().approveWork(AppUtils.getAuthToken(ViewDetailsActivity.this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                Toast.makeText(getApplicationContext(), "Work approved successfully", Toast.LENGTH_SHORT).show();
                                dataChanged = true;
                                finish();
                            } else
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Asks the server to reject workId. It handles the reply the same way approveWork does: on
     * Success it sets the flag and finishes without calling setResult.
     */
    private void rejectWork() {
        if (!NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(ViewDetailsActivity.this));
        params.addProperty("WorkId", workId);


        ApiClient.getInstance(ViewDetailsActivity.this).getApiService().rejectWork(AppUtils.getAuthToken(ViewDetailsActivity.this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                dataChanged = true;
                                Toast.makeText(getApplicationContext(), "Work rejected successfully", Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Deletes the work item with id workId. On Success it sets dataChanged and RESULT_OK and
     * closes the screen.
     */
    private void deleteWork() {
        if (!NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(ViewDetailsActivity.this));
        params.addProperty("WorkId", workId);


        ApiClient.getInstance(ViewDetailsActivity.this).getApiService().deleteWork(AppUtils.getAuthToken(ViewDetailsActivity.this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                Toast.makeText(getApplicationContext(), "Work deleted successfully", Toast.LENGTH_SHORT).show();
                                dataChanged = true;
                                setResult(RESULT_OK);
                                finish();
                            } else
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Deletes a notice. It sends workId as NoticeId, because every notice path stores the notice
     * id in that field.
     */
    private void deleteNotice() {
        if (!NetworkUtils.isNetworkAvailable(ViewDetailsActivity.this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(ViewDetailsActivity.this));
        params.addProperty("NoticeId", workId);


        ApiClient.getInstance(ViewDetailsActivity.this).getApiService().deleteNotice(AppUtils.getAuthToken(ViewDetailsActivity.this), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("OK")) {
                            } else if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                Toast.makeText(getApplicationContext(), "Notice deleted successfully", Toast.LENGTH_SHORT).show();
                                dataChanged = true;
                                setResult(RESULT_OK);
                                finish();
                            } else
                                Toast.makeText(getApplicationContext(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Reports this work item as seen by the session's student id. No dialog is shown and the reply
     * is ignored, so a failure is silent. Only the offline check gives feedback.
     */
    private void markWorkSeen() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject details = new JsonObject();
        details.addProperty("DbCon", SessionUtils.getDbCon(this));
        details.addProperty("WorkId", workId);
        details.addProperty("StudentId", SessionUtils.getStudentId(this));
        ApiClient
                .getInstance(this)
                .getApiService()
                .markWorkSeen(AppUtils.getAuthToken(this), details)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {

                    }
                });
    }

    /**
     * Reports the notice as seen. Users with role 2 send their student id as Id, and all other
     * roles send their user id.
     */
    private void markNoticeSeen() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }

        JsonObject details = new JsonObject();
        details.addProperty("DbCon", SessionUtils.getDbCon(this));
        details.addProperty("NoticeId", workId);
        details.addProperty("Entity", SessionUtils.getEntity(this));
        details.addProperty("Id", SessionUtils.getUserRole(this) == 2 ? SessionUtils.getStudentId(this) : SessionUtils.getUserId(this));
        ApiClient
                .getInstance(this)
                .getApiService()
                .markNoticeSeen(AppUtils.getAuthToken(this), details)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {

                    }
                });
    }

    /**
     * Fetches a work item by id and fills the views in read-only form. It makes no network check
     * and does not show the dialog; an offline call ends in onFailure with the not-responding
     * toast. Both callbacks dismiss the dialog.
     */
    public void loadWork(int workId) {

        JsonObject details = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        details.addProperty("WorkId", workId);
        details.addProperty("StudentId", SessionUtils.getStudentId(this));
        details.addProperty("DbCon", SessionUtils.getDbCon(this));
        details.addProperty("Entity", SessionUtils.getEntity(this));
        details.addProperty("EntityId", SessionUtils.getEntityId(this));


        ApiClient
                .getInstance(this)
                .getApiService()
                .getWorkDetails(AppUtils.getAuthToken(this), details)
                .enqueue(new Callback<JsonObject>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                JsonElement element = response.body().get("Work");
                                // A JSON null Work leaves the screen unchanged and shows no
                                // message.
                                if (!element.isJsonNull()) {
                                    JsonObject workObject = element.getAsJsonObject();
                                    mBtnSave.setVisibility(View.GONE);
                                    mBtnCancel.setVisibility(View.GONE);
                                    getSupportActionBar().setTitle("Work detail");
                                    PreviousWork work = new GsonBuilder().setLenient().registerTypeAdapter(boolean.class, new BooleanTypeAdapter()).create().fromJson(workObject, PreviousWork.class);

                                    mTxtTitleDetail.setText(work.getTitle());
                                    mTxtTitle.setVisibility(View.VISIBLE);
                                    mTxtTitleDetail.setVisibility(View.VISIBLE);
                                    workSubmitted = work.isWorkSubmitted();
                                    // Only users with role 2 whose work is already submitted get
                                    // the label changed. The button's visibility is not changed
                                    // here.
                                    if (workSubmitted && SessionUtils.getUserRole(ViewDetailsActivity.this) == 2)
                                        btnSubmitHomework.setText((workSubmitted ? "View Submitted Homework" : "Submit Homework") + " ");
                                    mTxtContent.setText(Html.fromHtml(work.getDescription()));
                                    mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());
                                    mTxtContent.setVisibility(View.VISIBLE);
                                    mEdtContent.setVisibility(View.GONE);
                                    mTxtSubject.setText(work.getSubject());
                                    mTxtTeacher.setText(work.getTeacher());
                                    mTxtClass.setText(work.getClassName());
                                    mTxtSendTo.setVisibility(View.GONE);
                                    // Tests show the test date and time, formatted with the hour.
                                    // Other types show the due date only. An empty value hides the
                                    // whole time row.
                                    if (work.getType().equalsIgnoreCase("Test")) {
                                        if (TextUtils.isEmpty(work.getTestDateTime())) {
                                            mTxtTime.setVisibility(View.GONE);
                                            mTxtlblTime.setVisibility(View.GONE);
                                        } else
                                            mTxtTime.setText(DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getTestDateTime(), "MMM dd yyyy hh:mma"));
                                    } else {
                                        if (TextUtils.isEmpty(work.getDueDate())) {
                                            mTxtTime.setVisibility(View.GONE);
                                            mTxtlblTime.setVisibility(View.GONE);
                                        } else
                                            mTxtTime.setText(DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getDueDate(), "MMM dd, yyyy"));
                                    }
                                    layoutFromDate.setVisibility(View.GONE);
                                    // The created date shows only when CreatedDate is non-empty.
                                    // For tests, though, the date-time is formatted from
                                    // CreatedDateTime.
                                    if (!TextUtils.isEmpty(work.getCreatedDate()))
                                        if (work.getType().equalsIgnoreCase("Test"))
                                            mTxtCreatedDate.setText(DateUtils.convertDate("MM/dd/yyyy HH:mm:ss", work.getCreatedDateTime(), "MMM dd yyyy hh:mma"));
                                        else
                                            mTxtCreatedDate.setText(DateUtils.convertDate("MM/dd/yyyy", work.getCreatedDate(), "MMM dd, yyyy"));

                                    // Sets solutionFile and the label the same way the extras path
                                    // does, so the solution click handler works the same on both
                                    // paths.
                                    if (work.isSolution()) {
                                        mTxtDownloadSolution.setVisibility(View.VISIBLE);
                                        solutionFile = work.getSolutionFile();
                                        if (new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + solutionFile).exists())
                                            mTxtDownloadSolution.setText("Click here to view solution");
                                        else
                                            mTxtDownloadSolution.setText("Click here to download solution");
                                    } else
                                        mTxtDownloadSolution.setVisibility(View.GONE);

                                    showImages(work.getAttachments());
                                    if (SessionUtils.getUserRole(ViewDetailsActivity.this) == 2)
                                        markWorkSeen();
                                    if (work.isCommentEnabled())
                                        commentEnabled = true;
                                    invalidateOptionsMenu();
                                }
                            } else
                                Toast.makeText(ViewDetailsActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ViewDetailsActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        Toast.makeText(ViewDetailsActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null)
                            progressDialog.dismiss(ViewDetailsActivity.this);
                    }
                });
    }

    /**
     * Adds all three items each time the menu is built: 1 is delete, 2 is comment and 3 is seen.
     * Their visibility is decided afterwards in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem deleteItem = menu.add(Menu.NONE, 1, 1, "");
        deleteItem.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_delete));
        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem commentItem = menu.add(1, 2, 2, "");
        commentItem.setIcon(getResources().getDrawable(R.drawable.ic_comment));
        commentItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem seenItem = menu.add(1, 3, 3, "");
        seenItem.setIcon(getResources().getDrawable(R.drawable.ic_eye_white));
        seenItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Dismisses the dialog so it does not stay attached to a window that is going away.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss(this);
        }
        super.onDestroy();
    }

    /**
     * Up navigation closes the screen. Ids 1 to 3 match the items added in onCreateOptionsMenu,
     * and any other id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        Intent intent = null;
        switch (item.getItemId()) {
            // Asks for confirmation first. Then the type chooses deleteNotice or deleteWork, and
            // No only closes the dialog.
            case 1:
                AlertDialog.Builder alertDialog;
                if (type.equalsIgnoreCase("notice")) {
                    alertDialog = new AlertDialog.Builder(ViewDetailsActivity.this).setTitle("Confirm").setMessage("Do you want to delete notice ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice();
                        }
                    });
                } else {
                    alertDialog = new AlertDialog.Builder(ViewDetailsActivity.this).setTitle("Confirm").setMessage("Do you want to delete work ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteWork();
                        }
                    });
                }
                alertDialog.create().show();
                break;
            // teacherId is set only on the extras path, so it is null when the item was loaded by
            // id.
            case 2:
                intent = new Intent(this, CommentActivity.class);
                intent.putExtra("BraviBex.intent.extra.CALL_FROM", callFrom);
                intent.putExtra("BraviBex.intent.extra.WORK_ID", workId);
                intent.putExtra("BraviBex.intent.extra.TEACHER_ID", teacherId);
                intent.putExtra("BraviBex.intent.extra.is_admin", isAdmin);
                startActivity(intent);
                break;
            // Only the callFrom values "Work" and "PreviousHomeworkFragment" open
            // WorkSeenActivity; any other value opens NoticeSeenActivity. Both receive workId as
            // the ID extra.
            case 3:
                if (callFrom.equalsIgnoreCase("Work") || callFrom.equalsIgnoreCase("PreviousHomeworkFragment") || callFrom.equalsIgnoreCase(PreviousHomeworkFragment.class.getSimpleName()))
                    intent = new Intent(this, WorkSeenActivity.class);
                else intent = new Intent(this, NoticeSeenActivity.class);
                intent.putExtra("BraviBex.intent.extra.ID", workId);
                intent.putExtra("BraviBex.intent.extra.CALL_FROM", callFrom);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Runs after each invalidateOptionsMenu call. Delete is always shown for work when isDelete is
     * set; otherwise it follows approved. Comment follows commentEnabled. Seen shows for roles 1,
     * 9 and 10, and for role 3 only when seenHideEnabled is true. In every case the type must be
     * work or notice, so the default empty type hides it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (type.equalsIgnoreCase("work") && isDelete)
            menu.findItem(1).setVisible(true);
        else
            menu.findItem(1).setVisible(approved);
        menu.findItem(2).setVisible(commentEnabled);
        if (SessionUtils.getUserRole(this) == 1 || (SessionUtils.getUserRole(this) == 3 && seenHideEnabled) || SessionUtils.getUserRole(this) == 9 || SessionUtils.getUserRole(this) == 10) {
            if (type.equalsIgnoreCase("work") || type.equalsIgnoreCase("Notice")) {
                menu.findItem(3).setVisible(true);
            } else
                menu.findItem(3).setVisible(false);
        } else {
            menu.findItem(3).setVisible(false);
        }
        return true;
    }

    /**
     * Downloads one attachment into the app folder and then opens it. execute needs the URL and
     * the file name as its two arguments. onPreExecute shows the dialog, doInBackground downloads,
     * and onPostExecute reports the result and opens the file.
     */
    @SuppressLint("StaticFieldLeak")
    private class AttachmentDownloadTask extends AsyncTask {

        /**
         * Stored by downloadFile so showResult, which runs later on the main thread, can find the
         * same file.
         */
        String fileName = "";

        protected String downloadFile(String... urls) {
            String file = "";
            try {
                String url = urls[0];
                fileName = urls[1];
                String root = android.os.Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root, "BraviBex");
                // mkdir's result is ignored. It returns false when the folder already exists,
                // which is the usual case after the first download.
                myDir.mkdir();

                // A name that would resolve outside the folder throws here. The outer catch then
                // returns the empty string, which showResult reports as a download error.
                File localFile = resolveInDir(myDir, fileName);
                try {
                    localFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader fileDownloader = new FileDownloader();
                // The downloader returns a status string, and only "OK" counts as success. On any
                // other status the partly written file is deleted, so the next tap downloads again
                // instead of opening a broken file.
                file = fileDownloader.download(url, localFile);
                if (!file.equals("OK")) {
                    localFile = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + fileName);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }
            } catch (Exception e) {
                // Any exception leaves the last status assigned, which is the empty string if the
                // download never returned. That is never "OK", so the user sees the error toast.
                e.printStackTrace();
            }
            return file;
        }

        @SuppressLint("SetTextI18n")
        protected void showResult(String result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // On success the file is opened as a PDF, after the same viewer check and VM policy
            // change used in onClick.
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                File file;
                if (fileName.contains(".pdf"))
                    file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + fileName);
                else
                    file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + fileName);
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    List<ResolveInfo> list = ViewDetailsActivity.this.getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (list.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Both arguments are cast to String, so execute must pass exactly a URL and a file name in
         * that order.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((String) objects[0], (String) objects[1]);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Downloads the solution file. It works like AttachmentDownloadTask, but it keeps the name in
     * a local variable. showResult therefore reads the activity's solutionFile field, which must
     * still name the same file when the task finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class SolutionDownloadTask extends AsyncTask {

        protected String downloadFile(String... urls) {
            String file = "";
            try {
                String url = urls[0];
                String fileName = urls[1];
                String root = android.os.Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root, "BraviBex");
                myDir.mkdir();

                // Rejects a solution file name that would resolve outside the BraviBex
                // folder.
                File localFile = resolveInDir(myDir, fileName);
                try {
                    localFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileDownloader fileDownloader = new FileDownloader();
                file = fileDownloader.download(url, localFile);
                if (!file.equals("OK")) {
                    localFile = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + fileName);
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }

        @SuppressLint("SetTextI18n")
        protected void showResult(String result) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (result.equalsIgnoreCase("OK")) {
                Toast.makeText(ViewDetailsActivity.this, "File Downloaded", Toast.LENGTH_SHORT).show();
                // The label changes to the view text, so the next click opens the local copy
                // instead of downloading again.
                mTxtDownloadSolution.setText("Click here to view solution");
                File file;
                if (solutionFile.contains(".pdf"))
                    file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + solutionFile);
                else
                    file = new File(Environment.getExternalStorageDirectory() + "/BraviBex/" + solutionFile);
                if (file.exists()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    List<ResolveInfo> list = ViewDetailsActivity.this.getPackageManager().queryIntentActivities(intent, 0);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    if (list.size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(ViewDetailsActivity.this, "There is no application to show pdf file", Toast.LENGTH_SHORT).show();
                    }
                }
                super.onPostExecute(result);
            } else {
                Toast.makeText(ViewDetailsActivity.this, "Error in downloading the file, please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((String) objects[0], (String) objects[1]);
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        /**
         * onPreExecute runs on the main thread before the background work starts, so the dialog is
         * already showing while the download runs.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
