/*
 * Runs a BindStatusLoader for one account and bind type and turns its result map into a toast. The
 * progress dialog is dismissed as soon as any result arrives. The map's "st" entry selects the
 * message: 0 a failure, 1 success, 2 a failure naming the account type and the "code" entry; a
 * null map shows the plain failure message.
 */
package com.netease.navigation.module.account;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.StringTriple;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.module.setting.ShareAccountDao;

import java.util.HashMap;

class BindLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final AccountInfoFragment fragment;

    private String bindAccount;

    private int bindType;

    public BindLoaderCallbacks(AccountInfoFragment accountFragment, String account, int type) {
        fragment = accountFragment;

        bindType = type;
        bindAccount = account;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new BindStatusLoader(fragment.mActivity, bindAccount, bindType);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // DO NOTHING
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onBindLoaded(loader, (HashMap) data);
    }

    public void onBindLoaded(Loader loader, HashMap data) {

        fragment.dismissProgress();
        if (data != null) {
            // Unboxing assumes a non-null map carries an Integer under "st"; any value other than
            // 0, 1 or 2 leaves toast null and nothing is shown.
            int result = (Integer) data.get("st");

            Toast toast = null;
            switch (result) {
                case 0:
                    toast = ToastHelper.makeText(fragment.mActivity, R.string.bind_fail_desc, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    toast = ToastHelper.makeText(fragment.mActivity, R.string.bind_suc_desc, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    // The type name comes from the locally stored bind info for bindType, not from
                    // the loader result.
                    StringTriple userinfo = ShareAccountDao.getBindUserInfo(fragment.mActivity, bindType);
                    toast = ToastHelper.makeText(fragment.mActivity,
                            fragment.getString(R.string.bind_fail_desc2, userinfo.typeName, data.get("code")),
                            Toast.LENGTH_SHORT);
                    break;
            }
            if (toast != null) {
                toast.show();
            }
        } else {
            ToastHelper.makeText(fragment.mActivity, R.string.bind_fail_desc, Toast.LENGTH_SHORT).show();
        }
    }

}
