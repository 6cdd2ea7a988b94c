package com.bravibex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }

    /**
     * Closes the dialog if it shows, unless the screen it came from is already gone (a fragment
     * that left passes null).
     */
    public void dismiss(Context context) {
        if (isShowing() && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            dismiss();
        }
    }
}
