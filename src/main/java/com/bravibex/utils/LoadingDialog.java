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

    /** Dismisses the dialog if it shows and its activity is still alive. */
    public void dismiss(Activity activity) {
        if (isShowing() && !activity.isDestroyed()) {
            dismiss();
        }
    }

    public void dismissDialog(Activity activity) {
        dismiss(activity);
    }
}
