package com.bravibex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session, kept in SharedPreferences under the keys below.
 */
public class SessionUtils {

    public static final String BASE_URL = "BaseUrl";
    public static final String TOKEN = "Token";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /** The school server's address, e.g. "http://127.0.0.1:8080/". */
    public static String getBaseUrl(Context context) {
        return getValue(context, BASE_URL);
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        setValue(context, BASE_URL, baseUrl);
    }

    public static String getDbCon(Context context) {
        return getValue(context, "DbCon");
    }

    public static String getUserId(Context context) {
        return getValue(context, "UserId");
    }

    public static String getSchoolId(Context context) {
        return getValue(context, "SchoolId");
    }

    public static String getSchoolCode(Context context) {
        return getValue(context, "SchoolCode");
    }
}
