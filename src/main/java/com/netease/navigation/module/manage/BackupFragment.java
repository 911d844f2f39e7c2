/*
 * Offers two rows, save and restore, and each needs a stored "cookie" session; without one, a tap
 * opens the login screen instead. A tap shows a progress dialog that cannot be cancelled, sends
 * BackupProgressHandler a zero-progress message and starts an ActionTask of type 0 (save) or 1
 * (restore). The handler advances the dialog in 300 ms steps. Once its result message (what 1) has
 * arrived and progress is past 90, it dismisses the dialog and calls onOperationResult. A
 * successful save records "backup_save_time", and onClick uses that value to refuse a restore
 * within a minute of the save.
 */
package com.netease.navigation.module.manage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.fragment.ActionBarFragment;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.account.LoginFragment;
import com.netease.navigation.module.setting.UpdateNotifier;

import java.util.ArrayList;
import java.util.HashMap;

public class BackupFragment extends ActionBarFragment {

    ProgressDialog progressDialog;
    /**
     * Shared with BackupProgressHandler, which posts its own tick messages back through this
     * field.
     */
    Handler handler = new BackupProgressHandler(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] othersTitleStrs = mActivity.getResources().getStringArray(R.array.others_title_array);
        // Index 3 of others_title_array is the title used for this screen.
        mActionBarHelper.setTitle(othersTitleStrs[3]);

        progressDialog = new ProgressDialog(mActivity, getString(R.string.exam_optimize_saving), true);
        // Neither the back key nor an outside tap can dismiss the dialog, so it stays up until the
        // handler dismisses it after the result.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected View onCreateViewApper(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.exam_backup_fragment, null, false);
        initBackupViews(rootView);

        return rootView;
    }


    /**
     * Fills each row from the same index of two string arrays, index 0 for save and 1 for restore,
     * and routes both clicks to this fragment's onClick.
     */
    private void initBackupViews(View rootView) {
        String[] info = getResources().getStringArray(R.array.exam_backup_array);
        String[] detail = getResources().getStringArray(R.array.exam_backup_digest_array);

        RelativeLayout saveBtn = (RelativeLayout) rootView.findViewById(R.id.backup_save_layout);
        saveBtn.setBackgroundResource(R.drawable.backup_save_bg_selector);
        ((ImageView) saveBtn.findViewById(R.id.list_item_img)).setImageResource(R.drawable.exam_save_selector);
        ((TextView) saveBtn.findViewById(R.id.list_item_title)).setText(info[0]);
        ((TextView) saveBtn.findViewById(R.id.list_item_detail)).setText(detail[0]);
        saveBtn.setOnClickListener(this);

        RelativeLayout backupBtn = (RelativeLayout) rootView.findViewById(R.id.backup_backup_layout);
        backupBtn.setBackgroundResource(R.drawable.backup_restore_bg_selector);
        ((ImageView) backupBtn.findViewById(R.id.list_item_img)).setImageResource(R.drawable.exam_backup_selector);
        ((TextView) backupBtn.findViewById(R.id.list_item_title)).setText(info[1]);
        ((TextView) backupBtn.findViewById(R.id.list_item_detail)).setText(detail[1]);
        backupBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An empty "cookie" value, which is also the default when none is stored, counts as not
        // logged in.
        String session = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("cookie", "");
        // 清空消息
        Message backupMsg = new Message();
        backupMsg.what = 0;
        // arg1 0 clears the handler's previous result and starts the 300 ms ticks. It is sent only
        // when an ActionTask starts, since only that task ends the ticks.
        backupMsg.arg1 = 0;

        switch (v.getId()) {
            case R.id.backup_save_layout:
                if (session.equals("")) {
                    BaseFragmentActivity.start(mActivity, LoginFragment.class.getName(), null);
                } else {
                    // 显示备份提示对话框
                    progressDialog.setMessage(getString(R.string.exam_optimize_saving));
                    progressDialog.show();
                    NavigationConfig.logEvent(mActivity, "app_backup", "app_backup");
                    // Sent before the task starts, so it sits ahead of any result message in the
                    // handler's queue and clears the old ready flag first.
                    handler.sendMessage(backupMsg);
                    new ActionTask(this, 0).execute((Void) null);
                }
                break;
            case R.id.backup_backup_layout:
                if (session.equals("")) {
                    BaseFragmentActivity.start(mActivity, LoginFragment.class.getName(), null);
                } else {
                    long lastSaveTime = PreferenceManager.getDefaultSharedPreferences(mActivity).getLong(
                            "backup_save_time", -1);
                    // Restore is refused when a save succeeded less than 60 000 ms ago. The
                    // default of -1 means no save was recorded, so it never blocks. For example, a
                    // save at time T and a tap at T + 30 s gives 30 000 < 60 000, and the tap only
                    // shows a toast.
                    if (((System.currentTimeMillis() - lastSaveTime) < ((long) 60 * 1000)) && (lastSaveTime > 0)) {
                        ToastHelper.makeText(mActivity, R.string.exam_backup_too_fast, Toast.LENGTH_SHORT).show();
                    } else {
                        // 显示恢复提示对话框
                        progressDialog.setMessage(getString(R.string.exam_optimize_restoring));
                        progressDialog.show();
                        NavigationConfig.logEvent(mActivity, "app_recover", "app_recover");
                        handler.sendMessage(backupMsg);
                        new ActionTask(this, 1).execute((Void) null);
                    }
                }
                break;
        }
    }

    /**
     * Called by BackupProgressHandler once the progress ticks end. Type 0 is save and 1 is
     * restore, matching the ActionTask types in onClick; any other type does nothing.
     */
    public void onOperationResult(int type, boolean result) {
        switch (type) {
            case 0:
                if (result) {
                    ToastHelper.makeText(mActivity, R.string.exam_optimize_save_ok, Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
                    // This timestamp feeds the one-minute restore check in onClick, so it is
                    // written only when a save succeeds.
                    editor.putLong("backup_save_time", System.currentTimeMillis());
                    editor.commit();
                    UpdateNotifier.notifyIfEnabled(mActivity);
                } else {
                    ToastHelper.makeText(mActivity, R.string.exam_optimize_default_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                if (result) {
                    ToastHelper.makeText(mActivity, R.string.exam_optimize_restore_ok, Toast.LENGTH_SHORT).show();
                    // A successful restore also marks the notification as shown on the application
                    // object.
                    mApp.setNotificationShown(true);
                } else {
                    ToastHelper.makeText(mActivity, R.string.exam_optimize_default_failed, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks whether to download every app in softList, naming the first entry's "sn" and the list
     * size, so the list must hold at least one HashMap entry. Confirming hands the list to
     * RestoreAllConfirmListener, and the negative button just closes the dialog.
     */
    public void showDownloadAllDialog(ArrayList softList) {
        new AlertDialogBuilder(mActivity).setMessage(
                getString(R.string.recover_download_all, ((HashMap) softList.get(0)).get("sn"),
                        softList.size())).setPositiveButton(R.string.button_download, new RestoreAllConfirmListener(this, softList))
                .setNegativeButton(R.string.button_negative, null).show();
    }
}
