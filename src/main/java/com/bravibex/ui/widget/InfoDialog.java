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
import com.bravibex.model.InfoItem;

import java.util.ArrayList;

/**
 * The legend of a list's row icons: one line per item with its icon in the item's colour and its
 * label.
 */
public class InfoDialog extends DialogFragment {

    private final Context context;
    private final ArrayList<InfoItem> items;

    public InfoDialog() {
        this(null, new ArrayList<InfoItem>());
    }

    public InfoDialog(Context context, ArrayList<InfoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = context != null ? context : requireActivity();
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_info, null, false);
        LinearLayout layoutInfo = view.findViewById(R.id.layoutInfo);
        for (InfoItem item : items) {
            View row = LayoutInflater.from(ctx).inflate(R.layout.adapter_info_item, layoutInfo, false);
            ImageView imgInfo = row.findViewById(R.id.imgInfo);
            imgInfo.setImageResource(item.getIconRes());
            if (!TextUtils.isEmpty(item.getColorHex())) {
                imgInfo.setColorFilter(Color.parseColor(item.getColorHex()), PorterDuff.Mode.SRC_IN);
            }
            ((TextView) row.findViewById(R.id.txtInfo)).setText(item.getLabel());
            layoutInfo.addView(row);
        }
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.info_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
