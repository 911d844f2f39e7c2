/*
 * Settings screen built from a preference XML with a custom title bar. onCreate sets up the action
 * bar, then initPreferences does the rest of the setup. It syncs each checkbox with its stored
 * value and attaches a change listener per checkbox. It gives the plain entries one shared click
 * listener and starts CheckVersionTask. clearDownloads cancels and forgets active downloads, and
 * showOptimizeResult reports an optimize result with a toast.
 */
package com.netease.navigation.module.setting;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.base.actionbar.ActionBarController;
import com.netease.navigation.base.actionbar.ActionBarListener;
import com.netease.navigation.base.view.ProgressDialog;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.AppUtil;
import com.netease.navigation.module.download.DownloadRecordQuery;
import com.netease.navigation.module.download.FileDownloader;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends PreferenceActivity implements ActionBarListener {

	ProgressDialog progressDialog;
	private ActionBarController actionBarHelper;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String updateUrl;

	private Preference.OnPreferenceClickListener preferenceClickListener = new SettingClickListener(this);

	/**
	 * Created along with the activity, so its messages run on the thread that built the activity.
	 */
	Handler handler = new SettingHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before super.onCreate, because a window feature has to be requested before a
		// PreferenceActivity sets its content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.base_action_bar_layout);

		// base_action_bar lives in the custom title layout set just above, so this lookup must
		// follow setFeatureInt.
		actionBarHelper = new ActionBarController(SettingActivity.this,
				findViewById(R.id.base_action_bar));
		actionBarHelper.setListener(this);
		actionBarHelper.setTitle(R.string.setting_title);

		initPreferences();
		
		getListView().setDivider(null);
		getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
		getListView().setFadingEdgeLength(AppUtil.dpToPx(this, 0));
	}

	private void initPreferences() {

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		CheckBoxPreference showRecommend = (CheckBoxPreference) findPreference("show_recommend");
		// Each checkbox reads the key it is registered under. The defaults decide what shows
		// before anything is saved: true for the first three, false for the last two.
		showRecommend.setChecked(prefs.getBoolean("show_recommend", true));
		showRecommend
				.setOnPreferenceChangeListener(new RecommendChangeListener(this));

		CheckBoxPreference pushSwitcher = (CheckBoxPreference) findPreference("push_switcher");
		pushSwitcher.setChecked(prefs.getBoolean("push_switcher", true));
		pushSwitcher
				.setOnPreferenceChangeListener(new PushSwitchListener(this));

		CheckBoxPreference showInNotifyBar = (CheckBoxPreference) findPreference("show_in_notifybar");
		showInNotifyBar.setChecked(prefs.getBoolean("show_in_notifybar", true));
		showInNotifyBar
				.setOnPreferenceChangeListener(new NotifyBarListener(this));

		CheckBoxPreference wifiDownload = (CheckBoxPreference) findPreference("without_wifi_download");
		wifiDownload.setChecked(prefs.getBoolean("without_wifi_download",
				false));
		wifiDownload
				.setOnPreferenceChangeListener(new WifiDownloadListener(this));

		CheckBoxPreference imageNoPic = (CheckBoxPreference) findPreference("without_image_2g3g");
		imageNoPic.setChecked(prefs.getBoolean("without_image_2g3g", false));
		imageNoPic
				.setOnPreferenceChangeListener(new ImageNoPicListener(this));

		Preference buckupDefault = findPreference("backup_to_initial");
		buckupDefault.setOnPreferenceClickListener(preferenceClickListener);

		Preference plan = findPreference("product_improve_plan");
		plan.setOnPreferenceClickListener(preferenceClickListener);

		Preference checkNewVersion = findPreference("check_new_version");
		
		// A version check starts every time the screen is created; the task receives this
		// activity.
		new CheckVersionTask(SettingActivity.this).execute((Void) null);
		
		checkNewVersion.setOnPreferenceClickListener(preferenceClickListener);

		Preference feedBack = findPreference("feedback");
		feedBack.setOnPreferenceClickListener(preferenceClickListener);

		Preference about = findPreference("about");
		about.setOnPreferenceClickListener(preferenceClickListener);

	}


	@Override
	public void onBackPressed() {
		SettingActivity.this.finish();
	}

	/**
	 * Handles each active record with a non-empty soft_id. It cancels the record's running
	 * FileDownloader, if any, and removes it from the app's task map while holding that map's
	 * lock. It then rewrites the record with state "1". Afterwards the whole map is cleared, which
	 * also drops tasks that had no active record.
	 */
	final void clearDownloads() {
		APP app = (APP) SettingActivity.this.getApplication();
		String softId;
		ArrayList<HashMap<String, Object>> downloadRecords = DownloadRecordQuery
				.getActiveDownloads(this);

		for (int i = 0; i < downloadRecords.size(); i++) {

			if (downloadRecords.get(i).get("soft_id") == null) {
				softId = "";
			} else {
				softId = (String) downloadRecords.get(i).get("soft_id");
			}
			if (!TextUtils.isEmpty(softId)) {
				FileDownloader fileDownloader = app.getDownloadTasks().get(
						softId);
				if (fileDownloader != null) {
					synchronized (app.getDownloadTasks()) {
						fileDownloader.cancel();
						app.getDownloadTasks().remove(softId);
					}
				}
				DownloadRecordQuery.updateDownloadRecord(app, softId, null,
						"1", "继续");
			}
		}

		app.getDownloadTasks().clear();

	}

	@Override
	public void onBackClick() {
		finish();
	}

	/**
	 * No action buttons are handled here.
	 */
	@Override
	public void onActionClick(int id, int position) {

	}
	
	/**
	 * On success it also marks the application's notification as shown; on failure only the error
	 * toast appears.
	 */
	public void showOptimizeResult(boolean result){
		if(result){
			ToastHelper.makeText(SettingActivity.this, R.string.exam_optimize_default_ok, Toast.LENGTH_SHORT).show();
			APP app = (APP) SettingActivity.this.getApplication();
			app.setNotificationShown(true);
		}
		else{
			ToastHelper.makeText(SettingActivity.this, R.string.exam_optimize_default_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
