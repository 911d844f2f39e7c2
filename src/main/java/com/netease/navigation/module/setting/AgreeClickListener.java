/*
 * Saves the product improvement dialog's choice: when its button is pressed, the checkbox state is
 * written to the "agreed" preference, which SettingClickListener reads back as the box's starting
 * state.
 */
package com.netease.navigation.module.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class AgreeClickListener implements android.content.DialogInterface.OnClickListener {
	final SettingClickListener parent;
	final CheckBox checkBox;
	
	AgreeClickListener(SettingClickListener parent,CheckBox checkBox){
		this.parent   = parent;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = this.parent.activity.prefs.edit();
		editor.putBoolean("agreed", this.checkBox.isChecked());
		editor.commit();
	}
}
