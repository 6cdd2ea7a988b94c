/*
 * Stand-in for the school's sign-in, which is not rebuilt here. When the session is empty it
 * stores the session that res/values/settings.xml gives (the server on this machine and the
 * teacher of its seed), as a real sign-in would store what the server answered.
 */
package com.bravibex.auth;

import android.content.Context;

import com.bravibex.R;
import com.bravibex.utils.AppUtils;
import com.bravibex.utils.SessionUtils;

public class SignIn {

    public static void fillSessionIfEmpty(Context context) {
        if (!AppUtils.getAuthToken(context).isEmpty()) {
            return;
        }
        for (String entry : context.getResources().getStringArray(R.array.sign_in_session)) {
            int separator = entry.indexOf('=');
            SessionUtils.setValue(context, entry.substring(0, separator), entry.substring(separator + 1));
        }
    }
}
