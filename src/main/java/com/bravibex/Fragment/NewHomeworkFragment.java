/*
 * Fills in ComposeFragment's hooks for class work: the type list resource, the call-from label
 * "Work", permission to attach a pdf, and addWork as the save call. It adds no extras and no
 * request fields of its own.
 */
package com.bravibex.Fragment;

import android.os.Bundle;

import com.bravibex.R;
import com.bravibex.api.ApiService;
import com.google.gson.JsonObject;

import retrofit2.Call;

/**
 * A new work of the teacher class (TEACHER_CLASS_ID): Homework, Test or Assignment, with its due
 * date, pictures and a pdf. The server keeps it pending approval.
 */
public class NewHomeworkFragment extends ComposeFragment {

    public static final String TAG = "NewHomeworkFragment";

    @Override
    protected int getTypesId() {
        return R.array.work_types;
    }

    @Override
    protected String getCallFrom() {
        return "Work";
    }

    @Override
    protected boolean allowsPdf() {
        return true;
    }

    @Override
    protected void putExtras(Bundle extras) {
    }

    @Override
    protected void putFields(JsonObject fields) {
    }

    @Override
    protected Call<JsonObject> save(ApiService service, String token, JsonObject fields) {
        // Returns the Retrofit call unsent, so enqueuing it is left to the caller.
        return service.addWork(token, fields);
    }
}
