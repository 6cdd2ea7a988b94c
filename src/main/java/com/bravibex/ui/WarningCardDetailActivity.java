package com.bravibex.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

import com.bravibex.R;
import com.bravibex.api.ApiClient;
import com.bravibex.model.WarningCard;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.LoadingDialog;
import com.bravibex.utils.SessionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One card: the card a list sends under diary_item, or the card whose ID a notification sends,
 * loaded from the server.
 */
public class WarningCardDetailActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_card_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingDialog = new LoadingDialog(this, "Please wait...");
        if (getIntent().hasExtra("BraviBex.intent.extra.diary_item")) {
            showCard((WarningCard) getIntent().getSerializableExtra("BraviBex.intent.extra.diary_item"));
        } else {
            loadCard(getIntent().getIntExtra("BraviBex.intent.extra.ID", 0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss(this);
    }

    private void showCard(WarningCard card) {
        Drawable circle = ContextCompat.getDrawable(this, R.drawable.circle_bg).getConstantState().newDrawable().mutate();
        if (!TextUtils.isEmpty(card.getColor())) {
            circle.setColorFilter(new PorterDuffColorFilter(Color.parseColor(card.getColor()), PorterDuff.Mode.MULTIPLY));
        }
        findViewById(R.id.txtCardColor).setBackground(circle);
        ((TextView) findViewById(R.id.txtColorName)).setText(card.getColorName());
        ((TextView) findViewById(R.id.txt_student_name)).setText(card.getStudentName() + " (" + card.getClassName() + ")");
        ((TextView) findViewById(R.id.txt_teacher_name)).setText(card.getTeacherName());
        ((TextView) findViewById(R.id.txtDate)).setText(card.getDate());
        ((TextView) findViewById(R.id.txtReason)).setText(card.getReason());
    }

    private void loadCard(int cardId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject body = new JsonObject();
        body.addProperty("DbCon", SessionUtils.getDbCon(this));
        body.addProperty("Id", cardId);
        ApiClient.getInstance(this).getApiService()
                .getWarningCardDetails(AppUtils.getAuthToken(this), body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                                showCard(new Gson().fromJson(response.body().getAsJsonObject("WarningCard"), WarningCard.class));
                            } else {
                                Toast.makeText(WarningCardDetailActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WarningCardDetailActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss(WarningCardDetailActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(WarningCardDetailActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss(WarningCardDetailActivity.this);
                    }
                });
    }
}
