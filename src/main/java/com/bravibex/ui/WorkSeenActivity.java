package com.bravibex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import base.network.NetworkUtils;
import base.ui.activity.BaseActivity;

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
 * Who has seen the work of the ID extra: the name and class of each student whose opening of it
 * markWorkSeen stored. NoticeSeenActivity lists a notice's the same way.
 */
public class WorkSeenActivity extends BaseActivity {

    private ListView mListSeen;
    private View mLayoutNoRecord;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        loadingDialog = new LoadingDialog(this, "Please wait...");
        mListSeen = findViewById(R.id.listSeen);
        mLayoutNoRecord = findViewById(R.id.relative_no_record);
        loadSeen(getIntent().getIntExtra(AppUtils.ID, 0));
    }

    /** The request that lists who has seen the work id. */
    protected Call<JsonObject> seenRequest(JsonObject params, int id) {
        params.addProperty("WorkId", id);
        return ApiClient.getInstance(this).getApiService().getWorkSeen(AppUtils.getAuthToken(this), params);
    }

    private void loadSeen(int id) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show();
        JsonObject params = new JsonObject();
        params.addProperty("DbCon", SessionUtils.getDbCon(this));
        seenRequest(params, id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().get("Status").getAsString().equalsIgnoreCase("Success")) {
                        showSeen(response.body().getAsJsonArray("SeenBy"));
                    } else {
                        Toast.makeText(WorkSeenActivity.this, response.body().get("Message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WorkSeenActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss(WorkSeenActivity.this);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(WorkSeenActivity.this, getString(R.string.not_responding), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss(WorkSeenActivity.this);
            }
        });
    }

    /** One row a name, with the class under it where there is one; an empty list says so. */
    private void showSeen(JsonArray seenBy) {
        mListSeen.setAdapter(new SimpleAdapter(this, AppUtils.texts(seenBy, "Name", "ClassName"), android.R.layout.simple_list_item_2,
                new String[]{"Name", "ClassName"}, new int[]{android.R.id.text1, android.R.id.text2}));
        mLayoutNoRecord.setVisibility(seenBy.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss(this);
        }
        super.onDestroy();
    }
}
