/*
 * Logs the user out when the confirm button of the logout dialog is pressed: it blanks the saved
 * account and cookie, clears stored bind info, marks the app logged out and finishes the hosting
 * activity.
 */
package com.netease.navigation.module.account;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.netease.navigation.module.setting.ShareAccountDao;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final AccountInfoFragment fragment;

    LogoutClickListener(AccountInfoFragment info) {
        fragment = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = fragment.mPreferences.edit();
        editor.putString("account", "");
        editor.putString("cookie", "");
        editor.commit();

        ShareAccountDao.clearBindInfo(fragment.mActivity);

        fragment.mApp.setLoggedIn(false);
        fragment.mActivity.finish();
    }

}
