/*
 * Shows the two student sort orders as a single-choice list, pre-checking the current mode. A pick
 * dismisses the dialog and passes the matching SORT_VALUES string to the listener. Cancel closes
 * the dialog without calling the listener.
 */
package com.bravibex.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravibex.R;

/**
 * Asks how to order the students: by roll number (mode 1) or by name (mode 2), with the current
 * mode checked. The choice reaches the listener as "RollNo" or "Name".
 */
public class SortStudentDialog extends DialogFragment {

    private static final String[] SORT_VALUES = {"RollNo", "Name"};

    private final int sortMode;
    private final OnSortSelectedListener listener;

    /**
     * The no-argument path, used when the framework recreates the fragment, checks roll number and
     * has no listener to call.
     */
    public SortStudentDialog() {
        this(1, null);
    }

    public SortStudentDialog(int sortMode, OnSortSelectedListener listener) {
        this.sortMode = sortMode;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = {getString(R.string.sort_roll_no), getString(R.string.sort_name)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.sort_students_by)
                .setSingleChoiceItems(labels, sortMode - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        if (listener != null) {
                            // which indexes SORT_VALUES directly. The labels array has the same
                            // order, roll number first.
                            listener.onSortSelected(SORT_VALUES[which]);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface OnSortSelectedListener {
        void onSortSelected(String sortVal);
    }
}
