/*
 * Shows the given classes as a single-choice list with the class matching selectedClassId
 * pre-checked. A tap dismisses the dialog first and then calls one of two listener methods. Which
 * one depends on whether callFrom equals "TimeTable": that case passes the class's id and name,
 * and any other value passes the tapped row index.
 */
package com.bravibex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravibex.R;
import com.bravibex.model.ClassItem;

import java.util.ArrayList;

/**
 * Lists the classes with the current one checked. A pick closes the dialog and, when called from
 * the timetable ("TimeTable"), reports the class's id and name; otherwise its position.
 */
public class FilterDialog extends DialogFragment {

    public interface OnFilterSelectedListener {
        void onItemSelected(int position);

        void onClassSelected(int id, String name);
    }

    private final Context context;
    private final ArrayList<ClassItem> classes;
    private final int selectedClassId;
    private final String callFrom;
    private final OnFilterSelectedListener listener;

    public FilterDialog(Context context, ArrayList<ClassItem> classes, int selectedClassId, String callFrom,
                        OnFilterSelectedListener listener) {
        this.context = context;
        this.classes = classes;
        this.selectedClassId = selectedClassId;
        this.callFrom = callFrom;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[classes.size()];
        // Stays -1 when no class has selectedClassId, which AlertDialog shows as nothing checked.
        // If several classes share the id, the last one is checked.
        int checked = -1;
        for (int i = 0; i < classes.size(); i++) {
            names[i] = classes.get(i).getClassName();
            if (classes.get(i).getClassId() == selectedClassId) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.timetable_select_class)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The constant is compared first, so a null callFrom falls through to
                        // onItemSelected rather than throwing.
                        if ("TimeTable".equals(callFrom)) {
                            // which indexes classes directly because names was built in the same
                            // order, one entry per class.
                            ClassItem item = classes.get(which);
                            listener.onClassSelected(item.getClassId(), item.getClassName());
                        } else {
                            listener.onItemSelected(which);
                        }
                    }
                })
                .create();
    }
}
