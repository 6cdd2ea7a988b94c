/*
 * Fills in ComposeFragment's hooks for notices: notice types, no pdf, an extra marking the entity
 * as a class, two request fields, and addNotice as the save call.
 */
package com.bravibex.Fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravibex.R;
import com.bravibex.api.ApiService;
import com.bravibex.utils.SessionUtils;
import com.google.gson.JsonObject;

import retrofit2.Call;

/**
 * A new notice for the class it is opened for (CLASS_ID), with its date and pictures. An admin
 * sends it for the teacher named by TEACHER_ID; a teacher sends it as themselves.
 */
public class NewNoticeFragment extends ComposeFragment {

    public static final String TAG = "NewNoticeFragment";

    @Override
    protected int getTypesId() {
        return R.array.notice_types;
    }

    @Override
    protected String getCallFrom() {
        return "Notice";
    }

    @Override
    protected boolean allowsPdf() {
        return false;
    }

    @Override
    protected void putExtras(Bundle extras) {
        extras.putString("extra_entity_for", "Class");
    }

    @Override
    protected void putFields(JsonObject fields) {
        // Bundle.getInt yields 0 when CLASS_ID is missing, so the field is then sent as ClassId 0.
        fields.addProperty("ClassId", getArguments().getInt("BraviBex.intent.extra.CLASS_ID"));
        String teacherId = getArguments().getString("BraviBex.intent.extra.TEACHER_ID");
        // An empty or missing TEACHER_ID falls back to the session's teacher id, so a teacher's
        // own screen needs no extra.
        fields.addProperty("CreatedBy", TextUtils.isEmpty(teacherId) ? SessionUtils.getTeacherId(getActivity()) : teacherId);
    }

    @Override
    protected Call<JsonObject> save(ApiService service, String token, JsonObject fields) {
        return service.addNotice(token, fields);
    }
}
