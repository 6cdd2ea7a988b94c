package com.bravibex.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class AppUtils {

    /** The token the server gave at sign-in, sent with every request. */
    public static String getAuthToken(Context context) {
        return SessionUtils.getValue(context, SessionUtils.TOKEN);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
