/*
 * Builds and shows a share dialog: a grid of share targets whose labels come from a string array
 * and whose icons are three fixed selectors, paired by index. Set the item click listener before
 * calling show, because show applies it only while building the grid. dismiss closes the dialog
 * made by the latest show.
 */
package com.netease.navigation.module.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.netease.navigation.R;
import com.netease.navigation.base.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareDialogHelper {
    /**
     * Null until show runs; each call to show replaces it with a new dialog.
     */
    private AlertDialogBuilder dialog;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;

    public ShareDialogHelper(Context context) {
        this.context = context;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shareView = inflater.inflate(R.layout.final_app_share_dialog, null);
        GridView gridView = (GridView) shareView.findViewById(R.id.share_gridview);
        // Icons are paired with the array's labels by index, so the array must not be longer than
        // these three icons.
        gridView.setAdapter(createAdapter(context.getResources().getStringArray(R.array.final_page_share_array), new int[]{R.drawable.finalapp_share_social_selector, R.drawable.finalapp_share_msg_selector, R.drawable.finalapp_share_mail_selector}));
        if (itemClickListener != null) {
            gridView.setOnItemClickListener(itemClickListener);
        }
        // Color 0 is fully transparent, so the grid draws no highlight when an item is pressed.
        gridView.setSelector(new ColorDrawable(0));
        dialog = new AlertDialogBuilder(context);
        dialog.setView(shareView);
        dialog.setTitle(R.string.comments_page_share_title);
        dialog.show();
    }

    public void dismiss() {
        // Before any show, dismiss does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each row maps "item_text" to a label and "item_image" to a drawable id, and SimpleAdapter
     * binds them to the views in "to" in the same order. A name without a matching icon throws
     * ArrayIndexOutOfBoundsException.
     */
    private SimpleAdapter createAdapter(String[] names, int[] icons) {
        ArrayList data = new ArrayList();
        String[] from = {"item_text", "item_image"};
        int[] to = {R.id.item_share_text, R.id.item_share_image};
        for (int i = 0; i < names.length; i++) {
            HashMap item = new HashMap();
            item.put(from[0], names[i]);
            item.put(from[1], icons[i]);
            data.add(item);
        }
        return new SimpleAdapter(context, data, R.layout.final_app_share_dialog_item, from, to);
    }
}
