/*
 * A base form for composing an item. onCreateView fills the type spinner from getTypesId, shows or
 * hides the date and pdf controls, and routes every button through one click listener. Pictures
 * are kept as content Uris and a pdf as a copy in the cache directory; showAttachments redraws the
 * strip from these two whenever either changes. Save validates the title and description, reads
 * every attachment into Base64, lets the subclass add its fields through putFields, and sends the
 * body through the subclass's save call; putExtras plays the same part for the preview.
 */
package com.bravibex.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.api.ApiService;
import com.bravibex.ui.FragmentHolderActivity;
import com.bravibex.ui.PreviewActivity;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The form that NewHomeworkFragment and NewNoticeFragment share: the type, title, description,
 * the date (shown when the DATE argument is true), pictures from the system picker and, where
 * allowed, a pdf. Preview opens PreviewActivity with what was typed; Save sends it, then closes
 * the FragmentHolderActivity it was opened in with RESULT_OK and the refresh extra, or clears
 * the form of a tab.
 */
public abstract class ComposeFragment extends BackPressListener {

    /**
     * Request codes for the system picker, told apart in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_PDF = 2;

    private Spinner mSpinnerType;
    private EditText mEdtTitle;
    private EditText mEdtDescription;
    private TextView mTxtDate;
    private LinearLayout mLinearImage;
    private LoadingDialog progressDialog;
    /** The chosen date, null until picked. */
    private Calendar date;
    /**
     * Picked pictures in pick order. The preview receives this same list, and saving reads each
     * one into an attachment.
     */
    private final ArrayList<Uri> pictures = new ArrayList<>();
    /** The picked pdf, copied into the cache; null when none. */
    private String pdfPath;

    /** The types offered, an array resource. */
    protected abstract int getTypesId();

    /** "Work" or "Notice": the preview's CALL_FROM. */
    protected abstract String getCallFrom();

    /** Whether a pdf may be attached. */
    protected abstract boolean allowsPdf();

    /** Adds what the item's own kind sends, to the preview's extras or to the saved fields. */
    protected abstract void putExtras(Bundle extras);

    /**
     * Subclass hooks: putFields adds the kind's own fields to the request body, and save builds
     * the call that sends the finished body.
     */
    protected abstract void putFields(JsonObject fields);

    protected abstract Call<JsonObject> save(ApiService service, String token, JsonObject fields);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_compose, container, false);
        mSpinnerType = view.findViewById(R.id.spinnerType);
        mEdtTitle = view.findViewById(R.id.edtTitle);
        mEdtDescription = view.findViewById(R.id.edtDescription);
        mTxtDate = view.findViewById(R.id.txtDate);
        mLinearImage = view.findViewById(R.id.linearImage);
        mSpinnerType.setAdapter(ArrayAdapter.createFromResource(getActivity(), getTypesId(), android.R.layout.simple_spinner_dropdown_item));
        // The DATE argument defaults to true, so the date shows unless the host passes false;
        // arguments are required here.
        mTxtDate.setVisibility(getArguments().getBoolean("BraviBex.intent.extra.DATE", true) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.imgPdf).setVisibility(allowsPdf() ? View.VISIBLE : View.GONE);
        progressDialog = new LoadingDialog(getActivity(), "Please wait...");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                switch (clicked.getId()) {
                    case R.id.txtDate:
                        pickDate();
                        break;
                    case R.id.imgCamera:
                        pick("image/*", REQUEST_PICTURE);
                        break;
                    case R.id.imgPdf:
                        pick("application/pdf", REQUEST_PDF);
                        break;
                    case R.id.btnPreview:
                        preview();
                        break;
                    case R.id.btnSave:
                        // Nothing is sent until the title and the description are both non-blank.
                        if (validateForm()) {
                            saveItem();
                        }
                        break;
                }
            }
        };
        // One listener serves all five ids and tells them apart by the clicked view's id.
        for (int id : new int[] {R.id.txtDate, R.id.imgCamera, R.id.imgPdf, R.id.btnPreview, R.id.btnSave}) {
            view.findViewById(id).setOnClickListener(listener);
        }
        return view;
    }

    private void pickDate() {
        // The picker opens on the date already chosen, or on today when none is.
        Calendar shown = date == null ? Calendar.getInstance() : date;
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // A fresh Calendar keeps the current time of day, since only year, month and day
                // are set. monthOfYear is zero-based, like the Calendar.MONTH value the picker was
                // opened with.
                date = Calendar.getInstance();
                date.set(year, monthOfYear, dayOfMonth);
                mTxtDate.setText(DateUtils.formatDate("MMM dd, yyyy", date.getTime()));
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
        AppUtils.styleDatePicker(getActivity(), dialog);
    }

    private void pick(String type, int requestCode) {
        try {
            // ACTION_GET_CONTENT with a MIME type lets the user pick from any app that offers
            // content of that type; when no such app is installed, the toast shows instead.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No app can pick a file.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no Uri, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURE) {
            // Each pick is appended, so picking the same picture twice lists it twice.
            pictures.add(data.getData());
        } else if (requestCode == REQUEST_PDF) {
            // The preview opens the pdf by its path, so it is kept as a file of its own.
            File file = new File(getActivity().getCacheDir(), "attachment.pdf");
            // The copy always goes to the same file name, so a second pdf overwrites the first.
            // pdfPath is set only after the write, so a failed read leaves it as it was.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(AppUtils.readBytes(getActivity(), data.getData()));
                pdfPath = file.getPath();
            } catch (IOException e) {
                Toast.makeText(getActivity(), "The pdf could not be read.", Toast.LENGTH_SHORT).show();
            }
        }
        showAttachments();
    }

    /** One thumbnail a picture, then the pdf's icon; the cross removes one. */
    private void showAttachments() {
        mLinearImage.removeAllViews();
        // Pictures come first in pick order, then the pdf path as a String; each entry's type
        // decides its thumbnail.
        ArrayList<Object> attachments = new ArrayList<Object>(pictures);
        if (pdfPath != null) {
            attachments.add(pdfPath);
        }
        for (final Object attachment : attachments) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.image_view_home_work, mLinearImage, false);
            ImageView image = item.findViewById(R.id.imageviewMain);
            if (attachment instanceof Uri) {
                // The placeholder shows until Glide loads the picture into the same view as a
                // bitmap.
                image.setImageDrawable(AppUtils.getDrawable(getActivity(), R.drawable.gallery_info));
                Glide.with(getActivity()).load((Uri) attachment).asBitmap().into(image);
            } else {
                image.setImageDrawable(AppUtils.getDrawable(getActivity(), R.drawable.pdf));
            }
            item.findViewById(R.id.btnCross).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // remove returns false for the pdf's String, which is how the cross tells a
                    // pdf from a picture. For a picture listed twice, the first equal Uri is
                    // removed.
                    if (!pictures.remove(attachment)) {
                        pdfPath = null;
                    }
                    // Redrawing rebuilds every row, so each cross again points at an entry that is
                    // still listed.
                    showAttachments();
                }
            });
            mLinearImage.addView(item);
        }
    }

    private void preview() {
        Bundle extras = new Bundle();
        extras.putString("BraviBex.intent.extra.CALL_FROM", getCallFrom());
        extras.putString(AppUtils.EXTRA_TITLE, mEdtTitle.getText().toString().trim());
        // DATE carries the picked date as shown in the text view, which is empty when none was
        // picked; SELECTED_DATE below is always today's date.
        extras.putString("BraviBex.intent.extra.DATE", mTxtDate.getText().toString());
        extras.putString("BraviBex.intent.extra.DESCRIPTION", mEdtDescription.getText().toString().trim());
        extras.putString("BraviBex.intent.extra.SELECTED_DATE", DateUtils.getCurrentDate("MMM dd, yyyy"));
        // The host was opened for the class and names it in its title.
        extras.putString("BraviBex.intent.extra.CLASS_NAME", getActivity().getIntent().getStringExtra("BraviBex.intent.extra.CLASS_NAME"));
        extras.putParcelableArrayList("BraviBex.intent.extra.IMAGES", pictures);
        extras.putString(AppUtils.EXTRA_PDF_PATH, pdfPath);
        // The subclass adds its extras last, so it can replace any key set above.
        putExtras(extras);
        startActivity(new Intent(getActivity(), PreviewActivity.class).putExtras(extras));
    }

    private boolean validateForm() {
        // Because of trim, a title of only spaces counts as empty; the same holds for the
        // description.
        if (TextUtils.isEmpty(mEdtTitle.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please enter title.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mEdtDescription.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please enter description.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** The attachment's type and its bytes as Base64. */
    private JsonObject attachment(Uri uri, String fileType) throws IOException {
        JsonObject attachment = new JsonObject();
        // When the MIME type maps to no known extension, png is assumed.
        attachment.addProperty("FileType", fileType == null ? "png" : fileType);
        // NO_WRAP keeps the Base64 text on one line, without the line breaks the default flags
        // insert every 76 characters.
        attachment.addProperty("Content", Base64.encodeToString(AppUtils.readBytes(getActivity(), uri), Base64.NO_WRAP));
        return attachment;
    }

    private void saveItem() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("DbCon", SessionUtils.getDbCon(getActivity()));
        fields.addProperty("SchoolCode", SessionUtils.getSchoolCode(getActivity()));
        // TEACHER_CLASS_ID is read as an int, and is 0 when absent.
        fields.addProperty("TeacherClassId", getArguments().getInt("BraviBex.intent.extra.TEACHER_CLASS_ID"));
        fields.addProperty("Type", mSpinnerType.getSelectedItem().toString());
        fields.addProperty("Title", mEdtTitle.getText().toString().trim());
        fields.addProperty("Description", mEdtDescription.getText().toString().trim());
        // The picked date is sent as MM/dd/yyyy, or as an empty string when none was picked.
        fields.addProperty("Date", date == null ? "" : DateUtils.formatDate("MM/dd/yyyy", date.getTime()));
        JsonArray attachments = new JsonArray();
        // All attachments are read before anything is sent; one unreadable file cancels the save
        // with a toast and no request.
        try {
            for (Uri picture : pictures) {
                // getType gives the picture's MIME type and MimeTypeMap turns it into an
                // extension; for example image/jpeg gives jpg.
                attachments.add(attachment(picture, MimeTypeMap.getSingleton().getExtensionFromMimeType(getActivity().getContentResolver().getType(picture))));
            }
            if (pdfPath != null) {
                // The pdf is read back from its cache copy through a file Uri.
                attachments.add(attachment(Uri.fromFile(new File(pdfPath)), "pdf"));
            }
        } catch (IOException e) {
            Toast.makeText(getActivity(), "An attachment could not be read.", Toast.LENGTH_SHORT).show();
            return;
        }
        fields.add("Attachments", attachments);
        // putFields runs after the shared fields, so the subclass may replace any of them.
        putFields(fields);

        progressDialog.show();
        save(ApiClient.getInstance(getActivity()).getApiService(), AppUtils.getAuthToken(getActivity()), fields).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response that arrives after the fragment has left its activity is ignored.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    // The server's Message is shown whatever the status; only Success goes on to
                    // saved.
                    Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        saved();
                    }
                } else {
                    Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                }
                // The dialog closes on every response that reaches an attached fragment, even
                // after saved may have finished the activity.
                progressDialog.dismiss(getActivity());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss(getActivity());
                }
            }
        });
    }

    /** Closes the add screen so that its list reloads, or clears the tab's form for the next one. */
    private void saved() {
        // Inside FragmentHolderActivity the screen closes; anywhere else, such as in a tab, the
        // form is reset instead.
        if (getActivity() instanceof FragmentHolderActivity) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(AppUtils.EXTRA_REFRESH, true));
            getActivity().finish();
            return;
        }
        // Every input and attachment is reset so the next item starts blank: first type, no date,
        // no pictures, no pdf.
        mSpinnerType.setSelection(0);
        mEdtTitle.setText("");
        mEdtDescription.setText("");
        mTxtDate.setText("");
        date = null;
        pictures.clear();
        pdfPath = null;
        showAttachments();
    }
}
