/*
 * Handles taps on the navigation menu's entries, dismissing the menu dialog first.
 * create_new_folder opens a second dialog whose OK button runs CreateFolderClickListener. add_app
 * opens RecommendMoreFragment for the stored root category. Each branch logs an event through
 * NavigationConfig before acting; any other view id only closes the menu.
 */
package com.netease.navigation.module.navigation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.http.NavigationConfig;
import com.netease.navigation.module.main.MainActivity;

class NavMenuClickListener implements View.OnClickListener {
	final MyFrameLayout frame;
	final AlertDialogBuilder dialog;

	NavMenuClickListener(MyFrameLayout frame, AlertDialogBuilder dialog) {
		this.frame = frame;
		this.dialog = dialog;
	}

	/* (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View) */

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		MainActivity activity = (MainActivity) frame.folderCallback
				.getActivity();
		switch (v.getId()) {
		case R.id.create_new_folder:
			NavigationConfig.logEvent(frame.getContext(), "add_new_folder",
					"add_new_folder");
			// This local dialog shadows the field; it is the new dialog CreateFolderClickListener
			// later reads the name from.
			AlertDialogBuilder dialog = new AlertDialogBuilder(
					activity);
			dialog.setTitle(R.string.navigation_menu_create_new_folder)
					.create().setView(R.layout.dialog_create_new_folder)
					.setPositiveButton(R.string.button_positive,
							new CreateFolderClickListener(this, dialog,
									activity))
					.setNegativeButton(R.string.button_negative, null).show();
			break;
		case R.id.add_app:
			NavigationConfig.logEvent(frame.getContext(), "add_app", "add_app");
			
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(frame.getContext());
			Bundle argument = new Bundle();
			// The key is read exactly as spelled here; -1 is passed when no root category id was
			// saved.
			argument.putInt("fid", sharedPreferences.getInt(
					"root_cateogory_id", -1));
			argument.putInt("lastpage", -1);
			argument.putInt("lastsid", -1);
			BaseFragmentActivity.start(activity,
					RecommendMoreFragment.class.getName(),
					argument);
			break;
		}
	}

}
