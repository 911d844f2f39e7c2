/*
 * Holds the desktop's main grid, the search bar and the folder overlay, and sends taps on both
 * grids through one click handler. onFinishInflate finds and wires the child views, so the adapter
 * setters and setFolderCallback must run after inflation and before any tap opens a folder.
 * Opening a folder loads its apps into the folder adapter, shows the overlay and registers the
 * download receiver. Closing hides the keyboard, saves the edited name, stores the folder order,
 * unregisters the receiver and reloads the desktop. folderClosing stops a second fade-out or
 * drag-out while one close is under way.
 */
package com.netease.navigation.module.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.netease.navigation.R;
import com.netease.navigation.base.activity.BaseFragmentActivity;
import com.netease.navigation.base.view.AlertDialogBuilder;
import com.netease.navigation.module.main.MainActivity;
import com.netease.navigation.module.search.SearchMainFragment;

import java.util.HashMap;

/**
 * 桌面容器：主网格、搜索栏和打开的文件夹。
 */
public class MyFrameLayout extends FrameLayout implements AdapterView.OnItemClickListener,
		ContainerCallback {

	AppGridAdapter mainAdapter;
	AppGridAdapter folderAdapter;
	DragGridView mainGrid;
	DragGridView folderGrid;
	/**
	 * Gets the download-receiver toggles and the desktop reload; it must be set before a folder
	 * opens, or opening throws NullPointerException.
	 */
	DesktopFragment folderCallback;
	/**
	 * Id of the open folder, read from the tapped tile's "fid"; renaming and the folder's
	 * recommendations both use it.
	 */
	int folderCategoryId;
	/**
	 * Name the folder had when it opened, replaced only after a successful rename; comparing it
	 * with the recent category string marks the recent folder.
	 */
	String folderName;
	EditText folderNameEdit;
	View searchContainer;
	View folderLayout;
	/**
	 * True while the search bar is hidden or sliding away (SlideBarController).
	 */
	boolean searchBarHidden;
	/**
	 * Built once and reused for every animated close.
	 */
	Animation closeAnimation;
	/**
	 * Set while the fade-out runs and cleared in closeFolder.
	 */
	private boolean folderClosing;

	public MyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainGrid = (DragGridView) findViewById(R.id.main_grid);
		// The controller is given this frame so its animations can reach searchContainer.
		mainGrid.setScrollCallback(new SlideBarController(this));
		mainGrid.setOnItemClickListener(this);
		searchContainer = findViewById(R.id.search_container);
		searchContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragmentActivity.start(getContext(), SearchMainFragment.class.getName(), null);
			}
		});
		folderLayout = findViewById(R.id.folder_layout);
		folderNameEdit = (EditText) findViewById(R.id.folder_name_edit);
		folderGrid = (DragGridView) findViewById(R.id.folder_grid);
		// This frame is the folder grid's edge listener, so a drag past the grid's edge ends in
		// onClose.
		folderGrid.setInFolder(true);
		folderGrid.setEdgeListener(this);
		folderGrid.setOnItemClickListener(this);
		closeAnimation = new AlphaAnimation(1f, 0f);
		closeAnimation.setDuration(300L);
		// The cast requires the frame to sit inside MainActivity; any other host throws
		// ClassCastException here.
		closeAnimation.setAnimationListener(new ShowMenuOnAnimationEnd(this,
				(MainActivity) getContext()));
	}

	public void setMainAdapter(AppGridAdapter adapter) {
		mainAdapter = adapter;
		mainGrid.setAdapter(adapter);
	}

	public void setFolderAdapter(AppGridAdapter adapter) {
		folderAdapter = adapter;
		folderGrid.setAdapter(adapter);
	}

	public void setFolderCallback(DesktopFragment callback) {
		folderCallback = callback;
	}

	public boolean isFolderShown() {
		return folderLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opening shows the overlay at once; with animate the folder grid is disabled for a 300 ms
	 * fade-in. An animated close only starts the shared fade-out, while a close without animation
	 * runs closeFolder at once.
	 */
	public void setFolderOpen(boolean open, boolean animate) {
		if (open) {
			folderLayout.setVisibility(View.VISIBLE);
			folderCallback.registerDownloadReceiver(true);
			if (animate) {
				// The grid ignores touches until the fade-in ends.
				folderGrid.setEnabled(false);
				Animation animation = new AlphaAnimation(0f, 1f);
				animation.setDuration(300L);
				animation.setAnimationListener(new EnableOnAnimationEnd(this));
				folderLayout.startAnimation(animation);
			}
		} else if (animate) {
			// A second animated close during the fade is ignored, so the fade is never restarted
			// midway.
			if (!folderClosing) {
				folderClosing = true;
				folderLayout.startAnimation(closeAnimation);
			}
		} else {
			closeFolder((MainActivity) getContext());
		}
	}

	/**
	 * Hides the folder, keeps its name and order, and reloads the desktop.
	 */
	void closeFolder(MainActivity activity) {
		// Cleared first so that a later animated close can start its fade again.
		folderClosing = false;
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(folderNameEdit.getWindowToken(), 0);
		saveFolderName();
		// The recent folder lists apps of other folders: their order there is not its own.
		if (!getContext().getString(R.string.recent_category).equals(folderName)) {
			folderAdapter.updateFolderOrder();
		}
		folderLayout.setVisibility(View.GONE);
		// Undoes the registration made when the folder opened.
		folderCallback.registerDownloadReceiver(false);
		folderCallback.refreshData();
	}

	/**
	 * Renames only when the trimmed text is non-blank and differs, and keeps it locally only when
	 * AppListDao reports success. For example, "  Games " becomes "Games", and if folderName is
	 * already "Games" nothing is written.
	 */
	public void saveFolderName() {
		String name = folderNameEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(name) && !name.equals(folderName)
				&& AppListDao.renameFolder(getContext(), folderCategoryId, name)) {
			folderName = name;
		}
	}

	/**
	 * An installed app dragged below the folder grid leaves the folder as its own tile.
	 */
	@Override
	public void onClose() {
		// During the fade-out, a drag that reaches the edge again is dropped, so no second
		// LaunchThread starts.
		if (folderClosing) {
			return;
		}
		// The dragged item is read from the folder adapter before the folder closes.
		HashMap item = (HashMap) folderAdapter.getItem(folderGrid.getDragPosition());
		// From the recent folder the drag just closes it. From any other folder, LaunchThread gets
		// the app's "sn", one more than the desktop's highest folder id, and the desktop's current
		// item count: with highest id 7 and 20 tiles, it gets 8 and 20.
		if (!getContext().getString(R.string.recent_category).equals(folderName)) {
			new LaunchThread(this, (String) item.get("sn"), mainAdapter.getMaxFolderId() + 1,
					mainAdapter.getCount()).start();
		}
		setFolderOpen(false, true);
	}

	/**
	 * Checks in order: an uninstalled fixed tile opens recommendations or the menu, a desktop
	 * category opens its folder, an installed app launches, and anything else goes to the download
	 * handler.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both grids share this listener, and anything not from mainGrid is treated as the folder
		// grid.
		AppGridAdapter adapter = parent == mainGrid ? mainAdapter : folderAdapter;
		HashMap item = (HashMap) adapter.getItem(position);
		if (adapter.isImmovable(position) && !adapter.isInstalled(position)) {
			// Fixed tiles must carry an Integer clickAction; it is read even in the folder grid,
			// where it is not used.
			int clickAction = (Integer) item.get("clickAction");
			if (parent == folderGrid) {
				// Inside a folder, the fixed tile adds apps to that folder. On the desktop,
				// clickAction 1 opens the menu and any other value asks for the root
				// recommendations through -1.
				openRecommend(folderCategoryId);
			} else if (clickAction == 1) {
				showNavMenu();
			} else {
				openRecommend(-1);
			}
		} else if (parent == mainGrid && adapter.isCategory(position)) {
			openFolder(item);
		} else if (adapter.isInstalled(position)) {
			String ssch = (String) item.get("ssch");
			// ssch is used as the package name; getLaunchIntentForPackage returns null for a
			// package with no launch entry, and then nothing happens.
			Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(ssch);
			if (intent != null) {
				getContext().startActivity(intent);
				getContext().sendBroadcast(new Intent(RecentAppBroadcastReceiver.ACTION)
						.putExtra("packagename", ssch));
				// Stamps the in-memory item too, so the adapter's data matches the launch time the
				// receiver stores.
				item.put("launch_time", System.currentTimeMillis());
			}
		} else {
			AppDownloadHelper.handleDownloadClickById(getContext(), (String) item.get("sid"), view);
		}
	}

	/**
	 * Expects the tile map to hold an Integer "fid" and a String "fn". The recent folder gets a
	 * read-only name and loadRecentApps with a limit of 12; other folders load their own apps.
	 */
	private void openFolder(HashMap item) {
		folderCategoryId = (Integer) item.get("fid");
		folderName = (String) item.get("fn");
		folderNameEdit.setText(folderName);
		boolean recent = getContext().getString(R.string.recent_category).equals(folderName);
		folderNameEdit.setEnabled(!recent);
		folderAdapter.setData(recent ? AppListDao.loadRecentApps(getContext(), 12)
				: AppListDao.loadFolderApps(getContext(), folderCategoryId, false));
		setFolderOpen(true, true);
	}

	/**
	 * The desktop menu: create a new folder, or add apps from the recommendations.
	 */
	private void showNavMenu() {
		AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());
		View menu = LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu_dialog, null);
		menu.findViewById(R.id.create_new_folder).setOnClickListener(
				new NavMenuClickListener(this, dialog));
		menu.findViewById(R.id.add_app).setOnClickListener(new NavMenuClickListener(this, dialog));
		dialog.setView(menu).show();
	}

	/**
	 * Recommendations for a folder (user folders and the desktop's own tiles ask for the root
	 * category's).
	 */
	private void openRecommend(int category) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Positive ids below 1879048192 are kept as they are. Zero, negative values such as the
		// desktop's -1, and larger ids fall back to the stored root id, or to -1 if none is
		// stored. So 15 stays 15, while -1 becomes the root id.
		int fid = category > 0 && category < 1879048192 ? category
				: pref.getInt("root_cateogory_id", -1);
		Bundle extra = new Bundle();
		extra.putInt("realCategoryId", category);
		extra.putInt("fid", fid);
		// Paging resumes per folder from keys prefixed with the resolved fid, for example
		// "15_lastpage".
		extra.putInt("lastpage", pref.getInt(fid + "_lastpage", -1));
		extra.putInt("lastsid", pref.getInt(fid + "_lastsid", -1));
		BaseFragmentActivity.start(getContext(), RecommendMoreFragment.class.getName(), extra);
		// commit writes the flag synchronously before the method returns.
		pref.edit().putBoolean("showFolderAddAnim", false).commit();
	}
}
