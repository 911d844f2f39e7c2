/*
 * Routes clicks on the settings screen by preference key. Restore-defaults and product improvement
 * open dialogs whose buttons are handled by RevertClickListener and AgreeClickListener. Feedback
 * and about open other screens. check_new_version offers a download when CheckVersionTask has left
 * an update summary and URL. The child listeners reach the activity through this object's activity
 * field.
 */
package com.netease.navigation.module.setting;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.feedback.FeedBackListActivity;

class SettingClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;
	
	SettingClickListener(SettingActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(key.equals("backup_to_initial")){
			AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
			// The negative button gets a null listener, so it only closes the dialog.
			builder.setPositiveButton(R.string.button_positive,new RevertClickListener(this)).setNegativeButton(R.string.button_negative,null)
			.setMessage(R.string.exam_save_default_msg).setTitle(R.string.exam_save_default_title);
			builder.show();
		}else if(key.equals("feedback")){
			Intent intent = new Intent(this.activity,FeedBackListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.activity.startActivity(intent);
		}else if(key.equals("about")){
			BaseFragmentActivity.start(this.activity, AboutFragment.class.getName(), null);
		}else if(key.equals("product_improve_plan")){
			LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View checkBoxView     = inflater.inflate(R.layout.product_improve_dialog_layout, null);
			CheckBox agreeCheck   = (CheckBox)checkBoxView.findViewById(R.id.agree_check);
			// The "agreed" preference defaults to true, so the box starts checked until the user
			// saves otherwise.
			agreeCheck.setChecked(this.activity.prefs.getBoolean("agreed", true));
			AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
			alert.setTitle(R.string.product_improve_plan_title)
			  .setView(checkBoxView)
			  .setPositiveButton(R.string.button_positive, new AgreeClickListener(this, agreeCheck))
			  .show();
		}else if(key.equals("check_new_version")){
			NavigationConfig.logEvent(this.activity,"new_version","new_version");
			// The summary text doubles as the update flag: CheckVersionTask sets desc1 when no
			// update exists and a formatted version string otherwise. Any other summary leads on,
			// and the URL check below also guards against a summary that no successful check has
			// set.
			String desc = preference.getSummary().toString();
			//check if there is a new version.
			if(!desc.equalsIgnoreCase(this.activity.getString(R.string.check_new_version_desc1))){
				String url = this.activity.updateUrl;
				if(!TextUtils.isEmpty(url)){
					//start download new version.
					AlertDialogBuilder builder = new AlertDialogBuilder(this.activity);
					builder.setPositiveButton(R.string.check_new_version_button_positive,new UpdateClickListener(this))
					.setNegativeButton(R.string.button_negative,null)
					.setMessage(this.activity.getString(R.string.check_new_version_msg)).show();
				}
			}
		}
		// Returning false reports the click as not consumed, for every key.
		return false;
	}
	
}
