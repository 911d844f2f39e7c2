/*
 * Turns the push service on or off from its checkbox. The value is stored as given under
 * "push_switcher". The running state of PushService is then looked up by class name, so the
 * service is started only when absent and stopped only when present.
 */
package com.netease.navigation.module.setting;

import android.content.Intent;
import android.preference.Preference;

import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.NavigationConfig;

class PushSwitchListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	
	PushSwitchListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,Object newValue) {
		NavigationConfig.logEvent(this.activity,"push","push");
		boolean checked = (Boolean)newValue;
		this.activity.prefsEditor.putBoolean("push_switcher" , checked);
		this.activity.prefsEditor.commit();

		// This name string must stay in step with PushService's package and class name.
		boolean pushServiceStarted = AppUtil.isServiceRunning(this.activity, "com.netease.navigation.module.setting.PushService");

		Intent pushService = new Intent(this.activity, PushService.class);
		if(checked){
			if(!pushServiceStarted){
				this.activity.startService(pushService);
			}
		}else{
			if(pushServiceStarted){
				this.activity.stopService(pushService);
			}
		}
		return true;
	}

}
