/*
 * Starts the app upgrade download when the update dialog's positive button is pressed, passing
 * DownloadStarter the URL that CheckVersionTask stored on the activity.
 */
package com.netease.navigation.module.setting;

import android.content.DialogInterface;

import com.netease.navigation.module.download.DownloadStarter;

class UpdateClickListener implements android.content.DialogInterface.OnClickListener {
	final SettingClickListener parent;
	
	UpdateClickListener(SettingClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		DownloadStarter.checkUpgrade(this.parent.activity,this.parent.activity.updateUrl);	
	}
}
