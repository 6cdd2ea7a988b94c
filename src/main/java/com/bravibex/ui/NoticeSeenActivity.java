package com.bravibex.ui;

import com.bravibex.api.ApiClient;
import com.bravibex.utils.AppUtils;
import com.google.gson.JsonObject;

import retrofit2.Call;

/** Who has seen the notice of the ID extra: the students and users whose opening of it markNoticeSeen stored. */
public class NoticeSeenActivity extends WorkSeenActivity {

    @Override
    protected Call<JsonObject> seenRequest(JsonObject params, int id) {
        params.addProperty("NoticeId", id);
        return ApiClient.getInstance(this).getApiService().getNoticeSeen(AppUtils.getAuthToken(this), params);
    }
}
