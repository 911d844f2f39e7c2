/*
 * Handles the recommendation checkbox: it logs the change, then stores the negated new value under
 * "show_recommend" through the activity's shared editor and commits at once.
 */
package com.netease.navigation.module.setting;

import android.preference.Preference;

import com.netease.navigation.http.NavigationConfig;

class RecommendChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	
	RecommendChangeListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,Object newValue) {
		NavigationConfig.logEvent(this.activity,"recommend_show","recommend_show");
		boolean isChecked = !((Boolean)newValue);//stored value is the inverse of the checkbox
		this.activity.prefsEditor.putBoolean("show_recommend", isChecked);
		this.activity.prefsEditor.commit();
		// Returning true accepts the change, so the checkbox shows the new state.
		return true;
	}

}
