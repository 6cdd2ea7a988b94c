/*
 * Keeps the session as strings in one private SharedPreferences file named "session". Every typed
 * getter reads a string through getValue and converts it, so a key never written reads as an empty
 * string, 0 or false. setValue writes with apply, which updates the in-memory preferences at once
 * and persists in the background, so a read right after a write already sees the new value.
 */
package com.bravibex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session, kept in SharedPreferences under the keys below.
 */
public class SessionUtils {

    /**
     * These two keys are public so callers can pass them to setValue and getValue; every other key
     * is a literal inside its getter.
     */
    public static final String BASE_URL = "BaseUrl";
    public static final String TOKEN = "Token";

    private static SharedPreferences getPreferences(Context context) {
        // Fetched by name on each call; MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        // The "" default is what every getter builds on: absent keys read as empty, never as null.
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

    private static int getInt(Context context, String key) {
        String value = getValue(context, key);
        // Empty or absent reads as 0, so with no "UserType" stored getUserType gives 0, none of
        // the three documented types; any other non-numeric text makes parseInt throw
        // NumberFormatException.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static boolean getBoolean(Context context, String key) {
        // parseBoolean is true only for "true" in any letter case, so "1", "yes", "" or an absent
        // key all read as false.
        return Boolean.parseBoolean(getValue(context, key));
    }

    /** 1 admin, 2 parent, 3 teacher. */
    public static int getUserType(Context context) {
        return getInt(context, "UserType");
    }

    public static int getUserRole(Context context) {
        return getInt(context, "UserRole");
    }

    public static String getTeacherId(Context context) {
        return getValue(context, "TeacherId");
    }

    public static String getParentId(Context context) {
        return getValue(context, "ParentId");
    }

    public static String getStudentId(Context context) {
        return getValue(context, "StudentId");
    }

    public static String getEntity(Context context) {
        return getValue(context, "Entity");
    }

    public static String getEntityId(Context context) {
        return getValue(context, "EntityId");
    }

    public static String getNoticeEntityId(Context context) {
        return getValue(context, "NoticeEntityId");
    }

    /** The school's folder under the server's Pics/. */
    public static String getPicsFolder(Context context) {
        return getValue(context, "PicsFolder");
    }

    public static boolean isCoordinator(Context context) {
        return getBoolean(context, "IsCoordinator");
    }

    public static boolean isLeaveFeatureEnabled(Context context) {
        return getBoolean(context, "IsLeaveEnabled");
    }

    /** 1 when the user may issue cards. */
    public static int getCardIssuePermission(Context context) {
        // Stored as text and parsed through getInt, so a stored "1" comes back as 1 and an absent
        // key as 0.
        return getInt(context, "CardIssuePermission");
    }

    /** The academic session's first day, yyyy-MM-dd. */
    public static String getSessionStart(Context context) {
        return getValue(context, "SessionStart");
    }

    public static String getSessionEnd(Context context) {
        return getValue(context, "SessionEnd");
    }

    /** The server time of the last location answer. */
    public static void setTimeStamp(Context context, String timeStamp) {
        // Written under "TimeStamp"; no getter here reads that key back.
        setValue(context, "TimeStamp", timeStamp);
    }

    /** The session lasts until sign-out; there is nothing to renew on this side. */
    public static void refreshSession(Context context) {
    }
}
