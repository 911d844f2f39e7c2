/*
 * Receives the bind result on the thread that created this handler and decides the login screen's
 * next step. On a conflict, the same object also acts as the dialog's click listener. A "yes"
 * restarts the bind in force mode, and the result comes back to handleMessage. "No" or any failure
 * code finishes the activity.
 */
package com.netease.weibo;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.module.setting.bind.WeiboBindHelper;

/**
 * Result of BindUserThread for WeiboLoginFragment: 100 bound, 106 the account is bound to another
 * user (bindresult names that user) and the user is asked whether to bind it here by force,
 * anything else failed.
 */
class WeiboBindHandler extends Handler implements DialogInterface.OnClickListener
{

    final WeiboLoginFragment fragment;

    WeiboBindHandler(WeiboLoginFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 100:
                ToastHelper.makeText(fragment.mActivity, R.string.bind_suc_desc, Toast.LENGTH_SHORT).show();
                fragment.finishWithAccount();
                break;
            case 106:
                // The dialog's buttons both report to this handler's onClick.
                String message = fragment.getString(R.string.weibo_force_bind_msg, msg.getData().getString("bindresult"));
                new AlertDialogBuilder(fragment.mActivity).setMessage(message)
                        .setPositiveButton(R.string.button_yes, this)
                        .setNegativeButton(R.string.button_no, this).show();
                break;
            default:
                ToastHelper.makeText(fragment.mActivity, R.string.bind_fail_desc, Toast.LENGTH_SHORT).show();
                fragment.mActivity.finish();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // Passing this handler routes the forced bind's result back through handleMessage,
            // where 100 finishes the screen and 106 would ask again.
            WeiboBindHelper.startForceBindUser(fragment.mActivity, fragment.token, fragment.weiboType, this);
        }
        else
        {
            // Any answer other than yes ends the screen without binding.
            fragment.mActivity.finish();
        }
    }
}
