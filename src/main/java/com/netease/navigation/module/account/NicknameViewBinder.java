/*
 * Binds each nickname grid item. The name view gets an AccountTag built from columns 7 and 3,
 * routes its clicks to the fragment, and takes a text color that shows whether column 3 is
 * non-zero. The network badge shows the drawable resource id stored in the cursor.
 */
package com.netease.navigation.module.account;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.navigation.R;

class NicknameViewBinder implements SimpleCursorAdapter.ViewBinder {
    final AccountSelectFragment fragment;

    NicknameViewBinder(AccountSelectFragment accountSelectFragment) {
        fragment = accountSelectFragment;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean bRet = false;
        switch (view.getId()) {
        case R.id.account_nickname: {
            // column 7 holds the account id, column 3 the name type
            view.setTag(new AccountTag(cursor.getInt(7), cursor.getInt(3)));
            view.setOnClickListener(fragment);
            TextView tv = (TextView) view;
            // A non-zero value gives a partly transparent ARGB color; zero uses the gray color
            // resource.
            if (cursor.getInt(3) != 0) {
                tv.setTextColor(0xA00055AA);
            } else {
                tv.setTextColor(fragment.mActivity.getResources().getColor(R.color.gray));
            }
            // Returning false leaves the nickname text itself to the adapter's default binding.
            break;
        }
        case R.id.weibo_type: {
            ImageView iv = (ImageView) view;
            iv.setImageResource(cursor.getInt(columnIndex));
            bRet = true;
            break;
        }
        }
        return bRet;
    }
}
