/*
 * Binds each head-image grid item. The account image gets an AccountTag, a click listener pointing
 * at the fragment, and a "normal" or "gray" tag that HeadImageAdapter reads later. The network
 * badge gets its icon straight from the cursor.
 */
package com.netease.navigation.module.account;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import com.netease.navigation.R;

class HeadViewBinder implements SimpleCursorAdapter.ViewBinder {
    final AccountSelectFragment fragment;

    HeadViewBinder(AccountSelectFragment accountSelectFragment) {
        fragment = accountSelectFragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false for account_image lets the adapter still run its default binding for the
        // picture; only the badge is fully handled here.
        boolean bRet = false;
        switch (view.getId()) {
        case R.id.account_image: {
            // column 7 holds the account id, column 2 the bind status
            view.setTag(new AccountTag(cursor.getInt(7), cursor.getInt(2)));
            view.setOnClickListener(fragment);
            // A zero in column 2 marks an item the user can still click to choose, and it is drawn
            // gray.
            if (cursor.getInt(2) != 0) {
                view.setTag(R.id.more_account_setup_head_tag, "normal");
            } else {
                view.setTag(R.id.more_account_setup_head_tag, "gray");
            }
            break;
        }
        case R.id.weibo_logo: {
            ImageView iv = (ImageView) view;
            // This column holds a drawable resource id, which is shown directly.
            iv.setImageResource(cursor.getInt(columnIndex));
            view.setTag(R.id.more_account_setup_head_tag, "normal");
            bRet = true;
            break;
        }
        }
        return bRet;
    }
}
