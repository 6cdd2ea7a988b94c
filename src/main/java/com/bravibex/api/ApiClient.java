/*
 * Keeps a single Retrofit-backed ApiService bound to the server address stored in the session.
 * Callers get it through getInstance, which rebuilds the client whenever the stored address
 * changes. Responses are parsed by Gson into JsonObject values.
 */
package com.bravibex.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bravibex.utils.SessionUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the school server whose address the session holds.
 */
public class ApiClient {

    public static final String TOKEN_HEADER = "Token";

    private static ApiClient instance;

    private final String baseUrl;
    private final ApiService apiService;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    /** The client of the session's server; made anew when the session points elsewhere. */
    public static synchronized ApiClient getInstance(Context context) {
        String baseUrl = SessionUtils.getBaseUrl(context);
        // The address is read on every call and compared by value. Any change discards the old
        // client and its ApiService for a new one. Retrofit rejects a base URL that does not end
        // in "/".
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
