/*
 * Shows a list of the screens a class period can open and hands the picked option id to the
 * listener. The list is built when the dialog is created. The "Leave Applications" row is left out
 * unless the user is the class teacher, so list positions are mapped back to fixed ids through a
 * parallel list.
 */
package com.bravibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravibex.R;

import java.util.ArrayList;

/**
 * Lists the screens a class period can open and reports the chosen option id: 1 Syllabus,
 * 2 Work, 3 Notice, 4 Gallery, 5 Diary, 6 Attendance, 7 Warning Card, 8 Appreciation Card,
 * 9 Leave Applications (only for the class teacher), 10 Performance.
 */
public class ClassTimetableDialog extends DialogFragment {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int id);
    }

    private static final String[] TITLES = {"Syllabus", "Work", "Notice", "Gallery", "Diary", "Attendance",
            "Warning Card", "Appreciation Card", "Leave Applications", "Performance"};
    private static final int LEAVE = 9;

    private final Context context;
    private final boolean isClassTeacher;
    private final OnOptionSelectedListener listener;

    public ClassTimetableDialog(Context context, boolean isClassTeacher, OnOptionSelectedListener listener) {
        this.context = context;
        this.isClassTeacher = isClassTeacher;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ids maps each shown row to its fixed option id. Without it, rows after a skipped one
        // would report the wrong id.
        final ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (int id = 1; id <= TITLES.length; id++) {
            // Only id 9 is ever skipped. For a non-class-teacher, row 8 (the last) maps to id 10,
            // Performance.
            if (id != LEAVE || isClassTeacher) {
                ids.add(id);
                titles.add(TITLES[id - 1]);
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.timetable_class_options)
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is invoked without a null check, so this dialog must be
                        // built with a listener.
                        listener.onOptionSelected(ids.get(which));
                    }
                })
                .create();
    }
}
