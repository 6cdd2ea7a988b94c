/*
 * Shows a form from the arguments and sends it in one request. onCreateView reads the card type,
 * student and finish flag, picks the matching pair of name and colour arrays, and wires the submit
 * button, which checks the reason before issueCard runs. issueCard builds the JSON body from the
 * session and the form and shows the dialog; the callback dismisses it on every path. Both arrays
 * are indexed by the same spinner position, so they must match in length and order.
 */
package com.bravibex.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.fragment.BackPressListener;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.DateUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Issues a card of card_type ("W" warning, "A" appreciation) to student STUDENT_ID from the
 * session's teacher: one of the type's colours and the reason, dated today. With IS_FINISH a saved
 * card closes the screen with RESULT_OK, so the student's cards reload.
 */
public class NewWarningCardFragment extends BackPressListener {

    public static final String TAG = "NewWarningCardFragment";

    private Spinner mSpinColor;
    private EditText mEdtReason;
    private LoadingDialog progressDialog;
    /**
     * Defaults to a warning card when the argument is absent. Any value other than "W" (ignoring
     * case) selects the appreciation arrays.
     */
    private String cardType = "W";
    /**
     * Stays empty unless the arguments supply it, and is sent as StudentId exactly as held.
     */
    private String studentId = "";
    private boolean isFinish;
    /**
     * The names shown in the spinner.
     */
    private String[] colorNames;
    /**
     * The values sent as Color, read at the same position as colorNames: position 2 sends
     * colorNames[2] and colors[2].
     */
    private String[] colors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_warning_card, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cardType = bundle.getString("BraviBex.intent.extra.card_type", cardType);
            studentId = bundle.getString("BraviBex.intent.extra.STUDENT_ID", studentId);
            // When absent this reads false, so after a save the screen stays open and only the
            // reason is cleared.
            isFinish = bundle.getBoolean("BraviBex.intent.extra.IS_FINISH");
        }
        boolean warning = "W".equalsIgnoreCase(cardType);
        colorNames = getResources().getStringArray(warning ? R.array.warning_card_color_names : R.array.appreciation_card_color_names);
        colors = getResources().getStringArray(warning ? R.array.warning_card_colors : R.array.appreciation_card_colors);

        mSpinColor = view.findViewById(R.id.spinColor);
        mSpinColor.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, colorNames));
        mEdtReason = view.findViewById(R.id.edtReason);
        progressDialog = new LoadingDialog(getActivity(), "Please wait...");
        view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reason of only spaces counts as empty, which matches the trimmed text that
                // gets sent.
                if (TextUtils.isEmpty(mEdtReason.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "Please enter reason.", Toast.LENGTH_SHORT).show();
                } else {
                    issueCard();
                }
            }
        });
        return view;
    }

    private void issueCard() {
        // Checked before the dialog is shown, so without a network there is no dialog left to
        // dismiss.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        // The spinner's position indexes both colorNames and colors.
        int color = mSpinColor.getSelectedItemPosition();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(getActivity()));
        params.addProperty("StudentId", studentId);
        params.addProperty("TeacherId", SessionUtils.getTeacherId(getActivity()));
        params.addProperty("CardType", cardType);
        params.addProperty("ColorName", colorNames[color]);
        params.addProperty("Color", colors[color]);
        params.addProperty("Reason", mEdtReason.getText().toString().trim());
        // Today's date as text in the pattern's form: short month name, two-digit day, comma,
        // four-digit year.
        params.addProperty("Date", DateUtils.getCurrentDate("MMM dd, yyyy"));

        ApiClient.getInstance(getActivity()).getApiService()
                .addWarningCard(AppUtils.getAuthToken(getActivity()), params)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // A successful HTTP response is not enough: the body's Status must
                            // also equal Success, ignoring case. Otherwise the body's Message is
                            // shown.
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                // With the reason blank, a second tap is stopped by the
                                // empty-reason check instead of sending the same card again.
                                mEdtReason.setText("");
                                if (isFinish) {
                                    // RESULT_OK tells the opening screen that a card was added
                                    // before this screen finishes.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } else {
                                Toast.makeText(getActivity(), response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), response.message(), Toast.LENGTH_SHORT).show();
                        }
                        // Reached after every branch of the response, including the error toasts,
                        // so the dialog never stays up.
                        progressDialog.dismiss(getActivity());
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Retrofit routes network and conversion failures here instead of to
                        // onResponse.
                        Toast.makeText(getActivity(), getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss(getActivity());
                    }
                });
    }
}
