/*
 * Checks on a background thread, using the saved cookie, whether an account of bindType can be
 * bound, then decides on the main thread what to do. A null result or status 0 opens the bind page
 * directly; status 10 with a target user id asks the user to confirm and hands off to
 * BindConfirmListener or BindCancelListener; status 11 saves the bind info locally and reports
 * success. The progress dialog shown by the caller is dismissed here only on the status 10 prompt
 * and status 11 paths, not when the bind page is opened.
 */
package com.netease.navigation.module.account;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.constant.types.CheckBindResultInfo;
import com.netease.navigation.base.constant.types.StringTriple;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.module.setting.ShareAccountDao;
import com.netease.navigation.module.setting.bind.WeiboBindHelper;

class CheckBindTask extends AsyncTask<Void, Void, CheckBindResultInfo> {

    final AccountInfoFragment fragment;

    int bindType;

    public CheckBindTask(AccountInfoFragment accountFragment, int type) {
        bindType = type;
        fragment = accountFragment;
    }

    @Override
    protected CheckBindResultInfo doInBackground(Void... params) {
        // download bind info
        return AccountApi.checkBind(fragment.mPreferences.getString("cookie", null),
                fragment.mActivity, bindType);
    }

    /**
     * If info is null, the weibo bind page is opened directly.
     */
    @Override
    protected void onPostExecute(CheckBindResultInfo info) {
        if (info != null) {
            // checked success
            StringTriple userinfo = ShareAccountDao.getBindUserInfo(fragment.mActivity, bindType);
            handleBindResult(bindType, userinfo.typeName, info);
        } else {
            WeiboBindHelper.startWeiboBind(fragment.mActivity, bindType);
        }

    }

    /**
     * handle bind result, whether to start weibo bind or load bind info
     */
    public void handleBindResult(int bindType, String typeName, CheckBindResultInfo info) {
        String targetAccount = info.userId;
        // The message fills in the type name and the user name from the check result.
        String desc = fragment.getString(R.string.token_bind_dilog_msg, typeName, info.userName);

        // Statuses other than 0, 10 and 11 take no action.
        switch (info.status) {
            case 0:
                WeiboBindHelper.startWeiboBind(fragment.mActivity, bindType);
                break;
            case 10:
                // A status 10 result without a target user id has nothing to confirm, so the bind
                // page opens instead.
                if (TextUtils.isEmpty(targetAccount)) {
                    WeiboBindHelper.startWeiboBind(fragment.mActivity, bindType);
                } else {
                    fragment.dismissProgress();
                    new AlertDialogBuilder(fragment.mActivity).setMessage(desc)
                            .setPositiveButton(R.string.button_yes, new BindConfirmListener(this, info))
                            .setNegativeButton(R.string.button_no, new BindCancelListener(this, bindType)).show();
                }
                break;
            case 11:
                // The check already reports the account bound, so its avatar and user name are
                // saved locally without opening the bind page.
                ShareAccountDao.saveBindInfo(fragment.mActivity, bindType, info.avatarUrl, info.userName, "", 1);
                ToastHelper.makeText(fragment.mActivity, R.string.bind_suc_desc, Toast.LENGTH_SHORT).show();
                fragment.dismissProgress();
                break;

        }

    }

}
