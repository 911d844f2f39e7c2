/*
 * Reacts to package added or removed broadcasts by patching the open folder, then always reloading
 * the main grid. When the open folder's id differs from the broadcast fid, it edits the matching
 * item in place and re-sorts. When the ids match, the whole folder is reloaded instead.
 */
package com.netease.navigation.module.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

class PackageChangeReceiver extends BroadcastReceiver {

    private Comparator folderComparator = new FolderOrderComparator(this);

	final DesktopFragment fragment;

	PackageChangeReceiver(DesktopFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pname = intent.getStringExtra("packagename");
		// This is -1 when the broadcast carries no folder id, and an added package with no fid
		// then takes the removal branch.
		int fid = intent.getIntExtra("fid", -1);
		if (fragment.frameLayout.isFolderShown()) {
		    if (fragment.frameLayout.folderCategoryId != fid) {
		        Iterator iter = fragment.folderItems.iterator();
		        while (iter.hasNext()) {
		            HashMap<String, Object> item = (HashMap<String, Object>)iter.next();
		            String ssch = (String) item.get("ssch");
		            if (pname.equals(ssch)) {
		                if ("com.netease.navigation.action.packageadded".equals(action) && fid != -1) {
		                    // Marks the item installed and stores the package name as sicn.
		                    item.put("install", 1);
		                    item.put("launch_time", -1L);
		                    item.put("sicn", ssch);
		                } else {
		                    iter.remove();
		                }
		                break;
		            }
		        }
		        // Re-sorting with FolderOrderComparator moves a newly installed item ahead of the
		        // uninstalled ones.
		        Collections.sort(fragment.folderItems, folderComparator);
		        fragment.folderAdapter.notifyDataSetChanged();
		    } else {
		        fragment.refreshFolder();
		    }
		}
		fragment.refreshData();
	}
}
