package com.bravibex.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The school server's methods: each takes the session token and a JSON body and answers JSON
 * with a "Status" ("Success" or else a "Message").
 */
public interface ApiService {

    @POST("getFreeTeachers")
    Call<JsonObject> getFreeTeachers(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);

    @POST("issueOutpass")
    Call<JsonObject> issueOutpass(@Header(ApiClient.TOKEN_HEADER) String token, @Body JsonObject body);
}
