/*
 * Shows a list of the actions a teacher's timetable period allows and reports the chosen code. It
 * filters the fixed codes 1 to 8 against the period's offered options. It builds the shown titles
 * from the codes that survive and keeps those codes in a parallel list, so a tapped row maps back
 * to its code.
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
 * Lists the screens a timetable period can open and reports the chosen option code:
 * 1 Attendance, 2 Homework, 3 Notice, 4 Syllabus, 5 Diary, 6 Warning Card, 7 Appreciation Card,
 * 8 Performance. Only the codes the period offers are listed; all of them when it names none.
 */
public class TeacherTimetableDialog extends DialogFragment {

    public interface OnTimetableOptionSelectedListener {
        void onOptionSelected(int option);
    }

    private static final String[] TITLES = {"Attendance", "Homework", "Notice", "Syllabus", "Diary",
            "Warning Card", "Appreciation Card", "Performance"};

    private final Context context;
    private final ArrayList<Integer> options;
    private final OnTimetableOptionSelectedListener listener;

    public TeacherTimetableDialog(Context context, ArrayList<Integer> options, OnTimetableOptionSelectedListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Integer> codes = new ArrayList<>();
        for (int code = 1; code <= TITLES.length; code++) {
            // Codes in options outside 1 to 8 are never shown, and a code listed twice still
            // appears once. For example, options [5, 2, 12] gives codes [2, 5].
            if (options == null || options.isEmpty() || options.contains(code)) {
                codes.add(code);
            }
        }
        String[] titles = new String[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            // Titles follow code order, not the order in options. Code c takes TITLES[c - 1], so
            // code 5 shows "Diary".
            titles[i] = TITLES[codes.get(i) - 1];
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.timetable_options_title)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing the example, tapping row 1 reports 5. The listener is called
                        // without a null check.
                        listener.onOptionSelected(codes.get(which));
                    }
                })
                .create();
    }
}
