package com.bravibex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app and the server write them, in English.
 */
public class DateUtils {

    public static String formatDate(String pattern, long millis) {
        return formatDate(pattern, new Date(millis));
    }

    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** The date the text gives in the pattern, or null when it gives none. */
    public static Date parseDate(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(pattern, new Date());
    }

    /** The value rewritten from one pattern to another; unchanged when it doesn't parse. */
    public static String convertDate(String inPattern, String value, String outPattern) {
        Date date = parseDate(inPattern, value);
        return date == null ? value : formatDate(outPattern, date);
    }

    /** For the server, which reads English. */
    public static String formatForRequest(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    /** For the user, in the device's language. */
    public static String formatForDisplay(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
