/*
 * Keeps per-download sizes in memory in the application's pending-items map, keyed by soft id,
 * with each value a Pair of downloaded size then total size. Lookups fall back to zero when there
 * is no entry, and SoftDownloadTask removes an entry when it resets a record whose apk file is
 * gone.
 */
package com.netease.navigation.module.download;

import android.util.Pair;

import com.netease.navigation.APP;

import java.util.HashMap;

/**
 * download size cache manager
 */
public class DownloadSizeCache {

	/**
	 * get downloaded size from memory
	 */
	public static Long getDownloadedSize(APP app, String softId) {
		HashMap sizeMap = app.getPendingItems();
		Long downloaded = 0L;
		// A missing key returns 0 rather than null.
		if(sizeMap.containsKey(softId)) {
			Pair sizes = (Pair)sizeMap.get(softId);
			downloaded = (Long)sizes.first;
		}
		return downloaded;
	}
	
	public static void setDownloadSizes(APP app, String softId, long downloadSize, long totalSize) {
		HashMap sizeMap = app.getPendingItems();
		Pair sizes = new Pair(downloadSize, totalSize);
		sizeMap.put(softId, sizes);
	}
	
	/**
	 * remove the cached sizes of the soft item
	 */
	public static void removeDownloadSize(APP app, String softId) {
		HashMap sizeMap = app.getPendingItems();
		if(sizeMap.containsKey(softId)) {
			sizeMap.remove(softId);
		}
	}

}
