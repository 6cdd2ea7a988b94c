/*
 * Offers three notification filters as a single-choice list and reports the chosen status id. Row
 * labels come from the notification_filters resource array, and FILTER_IDS maps each row index to
 * its id. The current status is pre-checked, and a pick reports the id and then dismisses the
 * dialog.
 */
package com.bravibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravibex.R;

/**
 * Lets the user pick which notifications to list: unread (0), read (1) or all (-1). The current
 * choice is checked; picking one reports it and closes the dialog.
 */
public class NotificationFilterDialog extends DialogFragment {

    /** The status ids, in the order of R.array.notification_filters. */
    private static final int[] FILTER_IDS = {0, 1, -1};

    private int currentStatusId;
    private OnFilterSelectedListener listener;

    /**
     * The framework recreates fragments through this no-argument constructor. After that, listener
     * is null and currentStatusId is 0, so a pick only closes the dialog.
     */
    public NotificationFilterDialog() {
    }

    public NotificationFilterDialog(Context context, int currentStatusId, OnFilterSelectedListener listener) {
        this.currentStatusId = currentStatusId;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Defaults to the first row (unread) when currentStatusId matches none of the ids. For
        // example, -1 checks row 2, and 7 checks row 0.
        int checked = 0;
        for (int i = 0; i < FILTER_IDS.length; i++) {
            if (FILTER_IDS[i] == currentStatusId) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.notification_filter_title)
                .setSingleChoiceItems(R.array.notification_filters, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onFilterSelected(FILTER_IDS[which]);
                        }
                        dismiss();
                    }
                })
                .create();
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int filterId);
    }
}
