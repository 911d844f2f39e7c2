/*
 * Runs a BindLoader with the saved cookie and bind type on loader 4 and reports its Boolean
 * outcome as an unbind success or failure toast, dismissing the progress dialog first.
 */
package com.netease.navigation.module.account;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ToastHelper;

class UnbindLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final AccountInfoFragment fragment;

    private int bindType;

    public UnbindLoaderCallbacks(AccountInfoFragment info, int type) {
        fragment = info;
        bindType = type;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // A missing cookie is passed on as null.
        String cookie = fragment.mPreferences.getString("cookie", null);
        return new BindLoader(fragment.mActivity, cookie, bindType);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // DO NOTHING
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onUnbindLoaded(loader, (Boolean) data);
    }

    public void onUnbindLoaded(Loader loader, Boolean result) {

        Toast toast = null;
        fragment.dismissProgress();
        // Unboxing requires a non-null result; true picks the success message and false the
        // failure message.
        if (result) {

            toast = ToastHelper.makeText(fragment.mActivity, R.string.unbind_suc_desc, Toast.LENGTH_SHORT);
        } else {
            toast = ToastHelper.makeText(fragment.mActivity, R.string.unbind_fail_desc, Toast.LENGTH_SHORT);
        }

        toast.show();
    }
}
