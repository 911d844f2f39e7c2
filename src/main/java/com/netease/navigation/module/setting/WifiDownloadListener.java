/*
 * Handles the Wi-Fi-only download checkbox: it logs the change and stores the negated value under
 * "without_wifi_download". When that stored value is false and the device is not on Wi-Fi, it
 * clears downloads through the activity.
 */
package com.netease.navigation.module.setting;

import android.preference.Preference;

import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.http.NetworkUtils;

class WifiDownloadListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	
	WifiDownloadListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		NavigationConfig.logEvent(this.activity,"download_with_wifi","download_with_wifi");
		boolean checked = !((Boolean)newValue);//stored value is the inverse of the checkbox
		this.activity.prefsEditor.putBoolean("without_wifi_download", checked);
		this.activity.prefsEditor.commit();
		// Checking the box stores false, so doing that while on mobile data clears downloads at
		// once; unchecking it never does.
		if(!checked && !NetworkUtils.isWifi(this.activity)){
			this.activity.clearDownloads();
		}
		return true;
	}
}
