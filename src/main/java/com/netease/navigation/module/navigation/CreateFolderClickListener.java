/*
 * Handles the OK button of the create-folder dialog. It reads the typed name and substitutes a
 * default name when the field is blank. It then inserts a folder with the next id through
 * AppListDao and has the desktop fragment reload its data.
 */
package com.netease.navigation.module.navigation;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.netease.navigation.R;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.module.main.MainActivity;

class CreateFolderClickListener implements DialogInterface.OnClickListener {
	final AlertDialogBuilder dialog;
	final MainActivity activity;
	final NavMenuClickListener menuListener;

	CreateFolderClickListener(NavMenuClickListener listener,
			AlertDialogBuilder dialog, MainActivity activity) {
		menuListener = listener;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The field is looked up on the builder held in this object, not on the DialogInterface
		// argument. Trimming first means a name of only spaces counts as empty.
		String text = ((EditText)this.dialog.findViewById(R.id.edit_text)).getText().toString().trim();
		if(TextUtils.isEmpty(text)) {
			text = activity.getString(R.string.new_folder_name);
		}
		
		// The new folder takes the id one past the largest user folder id.
		int fid = menuListener.frame.mainAdapter.getMaxFolderId() + 1;
		AppListDao.insertFolder(activity, fid, text);
		((DesktopFragment)activity.getFragment(0)).refreshData();
	}
}
