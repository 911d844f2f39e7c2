/*
 * Starts the restore-defaults flow when the confirm dialog's positive button is pressed. It begins
 * the simulated progress loop in SettingHandler, shows the progress dialog and runs RevertTask.
 * RevertTask's result message is what lets the handler close the dialog.
 */
package com.netease.navigation.module.setting;

import android.content.DialogInterface;
import android.os.Message;

import com.netease.navigation.R;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.http.NavigationConfig;

class RevertClickListener implements android.content.DialogInterface.OnClickListener {
	final SettingClickListener parent;
	
	RevertClickListener(SettingClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Message msg = new Message();
		// A message with what 0 and arg1 0 starts a fresh progress run: SettingHandler clears its
		// finished flag on 0 and then posts itself +10 every 300 ms.
		msg.what = 0;
		msg.arg1 = 0;
		this.parent.activity.handler.sendMessage(msg);
		// The dialog is built once and reused by later reverts; only its message is reset each
		// time.
		if(this.parent.activity.progressDialog == null){
			this.parent.activity.progressDialog = 
				new ProgressDialog(this.parent.activity,
							       this.parent.activity.getString(R.string.exam_optimize_saving),
							       true);
			this.parent.activity.progressDialog.setCancelable(false);
			this.parent.activity.progressDialog.setCanceledOnTouchOutside(false);
		}
		this.parent.activity.progressDialog.setMessage(this.parent.activity.getString(R.string.exam_optimize_defaulting));
		this.parent.activity.progressDialog.show();
		
		NavigationConfig.logEvent(this.parent.activity,"app_revert","app_revert");
		RevertTask revertTask = new RevertTask(this.parent.activity);
		revertTask.execute((Void)null);
	}
	
}
