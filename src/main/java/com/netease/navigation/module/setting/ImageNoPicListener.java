/*
 * Records a change of the no-images-on-mobile-data checkbox: it logs an event, then writes the
 * negated new value to "without_image_2g3g" through the activity's shared editor.
 */
package com.netease.navigation.module.setting;

import android.preference.Preference;

import com.netease.navigation.http.NavigationConfig;

class ImageNoPicListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	
	ImageNoPicListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		NavigationConfig.logEvent(this.activity,"no_pic_3g","no_pic_3g");
		boolean checked = !((Boolean)newValue);//stored value is the inverse of the checkbox
		this.activity.prefsEditor.putBoolean("without_image_2g3g", checked);
		this.activity.prefsEditor.commit();
		// Returning true lets the preference keep the new checkbox value.
		return true;
	}

}
