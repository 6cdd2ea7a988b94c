package com.bravibex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.bravibex.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    // Keys of intent extras and fragment arguments
    public static final String ID = "BraviBex.intent.extra.ID";
    public static final String CLASS_ID = "BraviBex.intent.extra.CLASS_ID";
    public static final String TEACHER_ID = "BraviBex.intent.extra.TEACHER_ID";
    public static final String STUDENT_ID = "BraviBex.intent.extra.STUDENT_ID";
    public static final String NOTICE_TYPE = "BraviBex.intent.extra.NOTICE_TYPE";
    public static final String EXTRA_ID = "BraviBex.intent.extra.ITEM_ID";
    public static final String EXTRA_TITLE = "BraviBex.intent.extra.TITLE";
    public static final String EXTRA_DESC = "BraviBex.intent.extra.DESC";
    public static final String EXTRA_FILES = "BraviBex.intent.extra.FILES";
    public static final String EXTRA_ATTACHMENTS = "BraviBex.intent.extra.ATTACHMENTS";
    public static final String EXTRA_RECIPIENTS = "BraviBex.intent.extra.RECIPIENTS";
    public static final String EXTRA_SOLUTION_FILE = "BraviBex.intent.extra.SOLUTION_FILE";
    public static final String EXTRA_POSITION = "BraviBex.intent.extra.POSITION";
    public static final String EXTRA_PDF_PATH = "BraviBex.intent.extra.PDF_PATH";
    public static final String EXTRA_REFRESH = "BraviBex.intent.extra.REFRESH";
    public static final String EXTRA_RESULTS = "BraviBex.intent.extra.RESULTS";
    public static final String EXTRA_FLAG_KEY = "BraviBex.intent.extra.FLAG";
    public static final String EXTRA_IS_CLASS_TEACHER = "BraviBex.intent.extra.IS_CLASS_TEACHER";
    public static final String EXTRA_DB_CONNECTION = "BraviBex.intent.extra.DB_CONNECTION";
    public static final String INTENT_DATA = "BraviBex.intent.extra.DATA";
    public static final String INTENT_INDEX = "BraviBex.intent.extra.INDEX";
    public static final String INTENT_TEST_NAME = "BraviBex.intent.extra.TEST_NAME";

    /** Where a screen was opened from, when a notification opened it. */
    public static final String NOTIFICATION = "Notification";

    /** The token the server gave at sign-in, sent with every request. */
    public static String getAuthToken(Context context) {
        return SessionUtils.getValue(context, SessionUtils.TOKEN);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The text shown for a title key; the app has one language. */
    public static String getLocalizedString(String key) {
        return key;
    }

    public static String formatTitle(String title) {
        return title;
    }

    /** Puts the drawable at the start of the field. */
    public static void setSearchIcon(EditText editText, int drawableRes, Context context) {
        editText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(context, drawableRes), null, null, null);
    }

    /** Calls the number, as callStudent does the first of several; the caller holds the CALL_PHONE permission. */
    public static void dialPhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.replace(":", "").trim().split(",")[0])));
    }

    /** Whether the date lies in the academic session, from its first to its last day. */
    public static boolean isDateInSession(Date date, Context context) {
        Date start = DateUtils.parseDate("yyyy-MM-dd", SessionUtils.getSessionStart(context));
        Date end = DateUtils.parseDate("yyyy-MM-dd", SessionUtils.getSessionEnd(context));
        if (start == null || end == null) {
            return true;
        }
        Calendar afterEnd = Calendar.getInstance();
        afterEnd.setTime(end);
        afterEnd.add(Calendar.DAY_OF_MONTH, 1);
        return !date.before(start) && date.before(afterEnd.getTime());
    }

    /** Gives the date picker the app's colours. */
    public static void styleDatePicker(Context context, DatePickerDialog dialog) {
        dialog.setAccentColor(getColor(context, R.color.theme_primary));
    }

    /** The texts of each row under the keys (empty where a row has none), as a SimpleAdapter takes them. */
    public static List<Map<String, String>> texts(JsonArray rows, String... keys) {
        List<Map<String, String>> texts = new ArrayList<>();
        for (JsonElement row : rows) {
            Map<String, String> text = new HashMap<>();
            for (String key : keys) {
                text.put(key, row.getAsJsonObject().has(key) ? row.getAsJsonObject().get(key).getAsString() : "");
            }
            texts.add(text);
        }
        return texts;
    }

    /** The bytes of the content at the uri: a picture or a file from the system picker. */
    public static byte[] readBytes(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    /** The JSON array in the text; an empty array for no text. */
    public static JsonArray parseJsonArray(String json) {
        if (json == null || json.isEmpty()) {
            return new JsonArray();
        }
        return JsonParser.parseString(json).getAsJsonArray();
    }
}
