/*
 * Handles the notification-bar checkbox: it logs the change and stores the negated value under
 * "show_in_notifybar". It then shows or cancels the update notification through UpdateNotifier.
 */
package com.netease.navigation.module.setting;

import android.preference.Preference;

import com.netease.navigation.http.NavigationConfig;

class NotifyBarListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	
	NotifyBarListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		NavigationConfig.logEvent(this.activity,"notification_always","notification_always");
		boolean showInNotifyBar = !((Boolean)newValue);//stored value is the inverse of the checkbox
		this.activity.prefsEditor.putBoolean("show_in_notifybar",showInNotifyBar);
		this.activity.prefsEditor.commit();
		// This branches on the stored inverse, so checking the box (stored false) shows the
		// notification and unchecking it cancels it.
		if(!showInNotifyBar){
			UpdateNotifier.showUpdateNotification(this.activity);
		}else{
			UpdateNotifier.cancelUpdateNotification(this.activity);
		}
		return true;
	}

}
