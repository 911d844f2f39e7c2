/*
 * Binds the share-account list rows: the logo view gets the integer drawable resource id stored in
 * its column, and the switch is checked when column 1 holds a non-zero value. Returning false for
 * the remaining views, such as the name text, lets the adapter bind them itself.
 */
package com.netease.navigation.module.account;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.netease.navigation.R;

class UnbindViewBinder implements SimpleCursorAdapter.ViewBinder {

    final AccountInfoFragment fragment;

    UnbindViewBinder(AccountInfoFragment accountInfoFragment) {
        fragment = accountInfoFragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        boolean isViewBinder = true;

        if (view.getId() == R.id.weibo_logo) {
            ImageView image = (ImageView) view;
            image.setImageResource(cursor.getInt(columnIndex));
        } else if (view.getId() == R.id.unbind_switch) {
            CheckBox unbindSwitch = (CheckBox) view;
            // column 1 holds the bind status
            boolean on = cursor.getInt(1) == 0 ? false : true;
            unbindSwitch.setChecked(on);
        } else {
            isViewBinder = false;
        }

        return isViewBinder;

    }

}
