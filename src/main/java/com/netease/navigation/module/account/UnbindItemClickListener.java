/*
 * Toggles the binding of the tapped share-account row: an unchecked switch starts CheckBindTask to
 * bind, a checked one starts loader 4 with UnbindLoaderCallbacks to unbind, each behind a progress
 * dialog.
 */
package com.netease.navigation.module.account;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.netease.navigation.R;

class UnbindItemClickListener implements AdapterView.OnItemClickListener {

    final AccountInfoFragment fragment;

    UnbindItemClickListener(AccountInfoFragment info) {
        fragment = info;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.unbind_switch);
        int type = 0;
        // Row position maps to a bind type: position 0 gives 1, 1 gives 5, 2 gives 4 and 3 gives
        // 3; any other row keeps type 0.
        if (position == 0) {
            type = 1;
        } else if (position == 1) {
            type = 5;
        } else if (position == 2) {
            type = 4;
        } else if (position == 3) {
            type = 3;
        }

        boolean checked = checkbox.isChecked();
        if (checked == false) {
            // 下载user信息
            fragment.showProgress(fragment.mActivity.getString(R.string.binding));
            new CheckBindTask(fragment, type).execute();
        } else {
            // 发送解绑请求，弹框提示
            fragment.showProgress(fragment.mActivity.getString(R.string.unbinding));
            // restartLoader replaces a previous unbind load, so each tap sends a new request.
            if (fragment.getLoaderManager().getLoader(4) == null) {
                fragment.getLoaderManager().initLoader(4, null, new UnbindLoaderCallbacks(fragment, type));
            } else {
                fragment.getLoaderManager().restartLoader(4, null, new UnbindLoaderCallbacks(fragment, type));
            }
        }
    }

}
