/*
 * Fills a read-only preview of a post from the launching intent's extras: title, date, from date,
 * an HTML description with tappable links, created date, subject, teacher, class and a send-to
 * line. Optional fields are hidden together with their labels when their extra is missing or
 * empty. Attachments share one container: each image URI becomes a thumbnail loaded by Glide, and
 * a PDF path becomes a single icon that opens an external viewer. populateFromBundle adds the
 * images first and the PDF after, and each attachment method clears the container before adding.
 */
package com.bravibex.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.ui.activity.BaseActivity;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bravibex.R;
import com.bravibex.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends BaseActivity {

    /**
     * Label for the attachments; it is made visible only when at least one image or a PDF is
     * added.
     */
    @BindView(R.id.txtDetailsPhoto)
    TextView txtDetailsPhoto;
    @BindView(R.id.txtSubject)
    TextView mTxtSubject;
    @BindView(R.id.txtTime)
    TextView mTxtTime;
    @BindView(R.id.txtContent)
    TextView mTxtContent;
    @BindView(R.id.txtTitle)
    TextView mTxtTitle;
    @BindView(R.id.txtCreatedDate)
    TextView mTxtCreatedDate;
    @BindView(R.id.txtTeacher)
    TextView mTxtTeacher;
    @BindView(R.id.txtClass)
    TextView mTxtClass;
    @BindView(R.id.txtlblTime)
    TextView mTxtlblTime;
    @BindView(R.id.txtFromDate)
    TextView mTxtFromDate;
    @BindView(R.id.txtDateFrom)
    TextView mTxtDateFrom;
    @BindView(R.id.txtNoticeFor)
    TextView mTxtNoticeFor;
    @BindView(R.id.txtSendTo)
    TextView mTxtSendTo;
    @BindView(R.id.txtType)
    TextView mTxtType;
    @BindView(R.id.txtTitleDetail)
    TextView mTxtTitleDetail;
    @BindView(R.id.txtDummyNoticeFor)
    TextView mtxtDummyNoticeFor;

    /**
     * Container that both attachment methods clear and then fill with inflated
     * image_view_home_work items.
     */
    @BindView(R.id.linearImage)
    LinearLayout mLinearImage;
    @BindView(R.id.txtSendLayout)
    LinearLayout mTxtSendLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Preview");
        }

        // Without extras, the views keep the texts from the layout.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // The caller type is read, but the preview is filled the same way for every caller
            mBundle.getString("BraviBex.intent.extra.CALL_FROM").equalsIgnoreCase("Work");
            populateFromBundle(mBundle);
        }


    }

    /**
     * Each optional field is shown only when its key exists and its value is non-empty; otherwise
     * the value and its label are hidden. The plain text fields are set straight from the bundle,
     * so a missing key sets null text.
     */
    private void populateFromBundle(Bundle mBundle) {

        if (mBundle.containsKey(AppUtils.EXTRA_TITLE) && !TextUtils.isEmpty(mBundle.getString(AppUtils.EXTRA_TITLE))) {
            mTxtTitleDetail.setText(mBundle.getString(AppUtils.EXTRA_TITLE));
            mTxtTitle.setVisibility(View.VISIBLE);
            mTxtTitleDetail.setVisibility(View.VISIBLE);
        } else {
            mTxtTitle.setVisibility(View.GONE);
            mTxtTitleDetail.setVisibility(View.GONE);
        }

        // When the date is present, only its text is set; its visibility keeps the value from the
        // layout.
        if (mBundle.containsKey("BraviBex.intent.extra.DATE") && !TextUtils.isEmpty(mBundle
                .getString("BraviBex.intent.extra.DATE")))
            mTxtTime.setText(mBundle.getString("BraviBex.intent.extra.DATE"));
        else {
            mTxtTime.setVisibility(View.GONE);
            mTxtlblTime.setVisibility(View.GONE);
        }

        if (mBundle.containsKey("BraviBex.intent.extra.FROM_DATE") && !TextUtils.isEmpty(mBundle
                .getString("BraviBex.intent.extra.FROM_DATE")))
            mTxtFromDate.setText(mBundle.getString("BraviBex.intent.extra.FROM_DATE"));
        else {
            mTxtFromDate.setVisibility(View.GONE);
            mTxtDateFrom.setVisibility(View.GONE);
        }

        // Renders the description's HTML markup; LinkMovementMethod on the next line is what makes
        // links in it respond to taps.
        mTxtContent.setText(Html.fromHtml(mBundle.getString("BraviBex.intent.extra.DESCRIPTION")));

        mTxtContent.setMovementMethod(LinkMovementMethod.getInstance());

        mTxtCreatedDate.setText(mBundle.getString("BraviBex.intent.extra.SELECTED_DATE"));
        mTxtSubject.setText(mBundle.getString("BraviBex.intent.extra.SUBJECT"));

        mTxtTeacher.setText(mBundle.getString("BraviBex.intent.extra.TEACHER"));
        mTxtClass.setText(mBundle.getString("BraviBex.intent.extra.CLASS_NAME"));
        // Holds the raw entity value; the send-to line below joins it with the class name, so
        // "All" and "7B" give "Send to All 7B".
        mtxtDummyNoticeFor.setText(mBundle.getString("extra_entity_for"));
        // A notice names the class it goes to; a work has no send-to line.
        if (TextUtils.isEmpty(mBundle.getString("extra_entity_for")))
            mTxtSendTo.setVisibility(View.GONE);
        else
            mTxtSendTo.setText("Send to " + mBundle.getString("extra_entity_for") + " " + mBundle.getString("BraviBex.intent.extra.CLASS_NAME"));


        // A missing images key gives null, which addImageAttachments treats as having no images.
        ArrayList<Uri> images = mBundle.getParcelableArrayList("BraviBex.intent.extra.IMAGES");
        addImageAttachments(images);

        // Runs after the images, so a PDF path replaces any image thumbnails already in the
        // container.
        if (mBundle.containsKey(AppUtils.EXTRA_PDF_PATH) && !TextUtils.isEmpty(mBundle.getString(AppUtils.EXTRA_PDF_PATH))) {
            addPdfAttachment(mBundle.getString(AppUtils.EXTRA_PDF_PATH));
        }
    }


    /**
     * Adds one PDF icon with its cross button hidden. Tapping it opens the file at imagePath as a
     * file URI in any installed PDF viewer, and does nothing when no app can handle it.
     */
    private void addPdfAttachment(final String imagePath) {
        mLinearImage.removeAllViews();

        ArrayList<Uri> attachmentUris = new ArrayList<>();
        txtDetailsPhoto.setVisibility(View.VISIBLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View myView = inflater.inflate(R.layout.image_view_home_work, null);
        ImageView imageViewMain = myView.findViewById(R.id.imageviewMain);
        View imageViewCross = myView.findViewById(R.id.btnCross);
        imageViewCross.setVisibility(View.GONE);

        imageViewMain.setImageDrawable(AppUtils.getDrawable(PreviewActivity.this, R.drawable.pdf));

        imageViewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri path = Uri.fromFile(new File(imagePath));
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                pdfIntent.setDataAndType(path, "application/pdf");

                try {
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException ignored) {

                }
            }
        });

        mLinearImage.addView(myView);
    }

    /**
     * Adds one thumbnail per URI, in list order, with its cross button hidden; a null or empty
     * list leaves the container empty and the label hidden.
     */
    private void addImageAttachments(ArrayList<Uri> imageAttachments) {
        mLinearImage.removeAllViews();

        ArrayList<Uri> attachmentUris = new ArrayList<>();
        if (imageAttachments != null && imageAttachments.size() > 0) {

            txtDetailsPhoto.setVisibility(View.VISIBLE);
            int imageIdIterator = 0;

            for (int i = 0; i < imageAttachments.size(); i++) {

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View myView = inflater.inflate(R.layout.image_view_home_work, null);
                ImageView imageViewMain = myView.findViewById(R.id.imageviewMain);
                // Gives the thumbnails the ids 0, 1, 2 and so on, replacing the layout id that
                // every inflated item shares.
                imageViewMain.setId(imageIdIterator);
                imageIdIterator++;

                View imageViewCross = myView.findViewById(R.id.btnCross);
                imageViewCross.setVisibility(View.GONE);

                // Shows a placeholder drawable until Glide's asynchronous load puts the decoded
                // bitmap into the same view.
                imageViewMain.setImageDrawable(AppUtils.getDrawable(PreviewActivity.this, R.drawable.gallery_info));
                Glide.with(PreviewActivity.this).load(imageAttachments.get(i)).asBitmap().into(imageViewMain);


                mLinearImage.addView(myView);
            }
        }
    }
}
