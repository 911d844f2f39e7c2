/*
 * Loader callbacks for one nickname or head-image change, created by
 * AccountSelectFragment.syncAccount with the chosen account id and a type: 0 means nickname and
 * any other value means head image. They build a SetNameLogoLoader from the cookie saved in the
 * fragment's preferences. When it finishes, they close the fragment's loading dialog and show a
 * failure toast that matches the type. Success shows no message.
 */
package com.netease.navigation.module.account;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

class SetInfoCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    final AccountSelectFragment fragment;
    private int accountId;
    private int setType;

    public SetInfoCallbacks(AccountSelectFragment accountSelectFragment, int accountId, int type) {
        fragment = accountSelectFragment;
        this.accountId = accountId;
        this.setType = type;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // A missing cookie is passed on as null.
        String cookie = fragment.mPreferences.getString("cookie", null);
        return new SetNameLogoLoader(fragment.mActivity, cookie, accountId, setType);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        fragment.dismissLoading();
        if(!result){
            if(setType==0){
                ToastHelper.makeText(fragment.mActivity, R.string.set_nickname_fail_desc, Toast.LENGTH_SHORT).show();
            }else{
                ToastHelper.makeText(fragment.mActivity, R.string.set_logo_fail_desc, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Boolean> loader) {

    }
}
