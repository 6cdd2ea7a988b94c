package com.bravibex.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravibex.R;
import com.bravibex.model.MenuOption;

import java.util.ArrayList;

/**
 * The legend of a screen's icons: one row per option with its icon (tinted with the option's
 * colour when it has one) and what it means.
 */
public class OptionsDialog extends DialogFragment {

    private final Context context;
    private final ArrayList<MenuOption> options;

    public OptionsDialog() {
        this(null, new ArrayList<MenuOption>());
    }

    public OptionsDialog(Context context, ArrayList<MenuOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = context != null ? context : requireActivity();
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_options, null, false);
        LinearLayout layoutOptions = view.findViewById(R.id.layoutOptions);
        for (MenuOption option : options) {
            View row = LayoutInflater.from(ctx).inflate(R.layout.adapter_option, layoutOptions, false);
            ImageView imgOption = row.findViewById(R.id.imgOption);
            TextView txtOption = row.findViewById(R.id.txtOption);
            imgOption.setImageResource(option.getIconRes());
            if (!TextUtils.isEmpty(option.getColorHex())) {
                imgOption.setColorFilter(Color.parseColor(option.getColorHex()), PorterDuff.Mode.SRC_IN);
            }
            txtOption.setText(option.getTitle());
            layoutOptions.addView(row);
        }
        return new AlertDialog.Builder(ctx)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
