/*
 * Checks for a newer app build off the main thread and reports the result on the settings screen.
 * The background step fetches JSON and compares its "vc" code with the installed one. When the
 * remote code is higher, it stores the download link on the activity and flags the application.
 * The main-thread step then writes the preference summary and records the check time.
 */
package com.netease.navigation.module.setting;

import android.os.AsyncTask;
import android.preference.Preference;
import android.text.TextUtils;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.http.AppUpdateManager;

import org.json.JSONObject;

class CheckVersionTask extends AsyncTask<Void, Void, String> {
	final SettingActivity activity;
	
	@Override
	protected String doInBackground(Void... params) {
		return fetchVersion(params);
	}
	
	@Override
	protected void onPostExecute(String versionStr){
		showVersion(versionStr);
	}
	
	public CheckVersionTask(SettingActivity activity){
		this.activity = activity;
	}
	
	protected void showVersion(String version){
		super.onPostExecute(version);
    	Preference preference = this.activity.findPreference("check_new_version");
    	// A null or empty name gives the plain desc1 summary; this covers a failed fetch, no newer
    	// build and an empty "vn". SettingClickListener compares the summary with desc1 to decide
    	// whether an update exists, so this text doubles as state.
    	if(!TextUtils.isEmpty(version)){
    		
    		preference.setSummary(String.format(this.activity.getString(R.string.check_new_version_desc2),version));
    	}else{
    		preference.setSummary(R.string.check_new_version_desc1);
    	}
    	
    	// The time is stored even when the fetch failed.
    	this.activity.prefs.edit().putLong("last_check_version_time", 
    									   System.currentTimeMillis()).commit();
	}
	
	protected String fetchVersion(Void... params){
		String versionStr = null;
		JSONObject jsonObj  = AppUpdateManager.fetchAppBoxJson(this.activity);
		if(jsonObj != null){
			try{
				// A missing "vc" counts as 1, so an installed code of 1 or more reports nothing. A
				// non-numeric value throws, is caught, and leaves the result null.
				int version       = !jsonObj.isNull("vc") ? Integer.valueOf(jsonObj.getString("vc")) : 1;
				int localVersion  = AppUpdateManager.getVersionCode(this.activity, "com.netease.navigation");
				// Only a strictly larger remote code counts: remote 12 against installed 11
				// returns the "vn" name, while equal codes return null.
				if(localVersion < version){
	    			String value = jsonObj.isNull("vn") ? "" : jsonObj.getString("vn");//version
	    			String targetUrl = jsonObj.isNull("u") ? "" : jsonObj.getString("u");
	    			this.activity.updateUrl = targetUrl;
	    			((APP)this.activity.getApplicationContext()).setUpdateAvailable(true);
	    			versionStr = value;
	    		}else{
	    			((APP)this.activity.getApplicationContext()).setUpdateAvailable(false);
	    		}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return versionStr;
	}
}
