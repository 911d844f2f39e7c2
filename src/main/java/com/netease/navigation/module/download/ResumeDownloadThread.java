/*
 * Resumes one saved download. It loads the database row for softId into the base fields and
 * fetches the URL again if none is stored. It then builds a FileDownloader and calls startDownload
 * on this thread.
 */
package com.netease.navigation.module.download;

import android.content.Context;
import android.text.TextUtils;

import com.netease.navigation.http.FileUtil;
import com.netease.navigation.module.detail.CommentApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ResumeDownloadThread extends BaseDownloadThread {

	public ResumeDownloadThread(String softId, Context context) {
		super(context);
		finished = false;
		this.softId = softId;
	}

	@Override
	public void run() {
        HashMap dr = DownloadDb.getDownloadBySoftId(app.getContentResolver(), softId);
        // With no row for this id, the thread ends without sending any message.
        if (dr != null) {
        	autoId = (Integer)dr.get("auto_id");
            softName = (String)dr.get("name");
            dr.get("icon_url");
            String url = (String)dr.get("url");
            dr.get("package_name");
            Long fileSize = (Long)dr.get("total_size");
            saveFile = (String)dr.get("save_file");
            
            // An empty stored URL is replaced by the "sdlu" value fetched from CommentApi.
            if (TextUtils.isEmpty(url)) {
            	  Map softInfo = CommentApi.getSoftInfo(app, softId);
            	  url = (String)softInfo.get("sdlu");
            }
            
            downloader = new FileDownloader(app, url, fileSize, new File(FileUtil.getApkDir()), saveFile, softId);
            
            // Taken from the downloader, so the record created by startDownload shows the same
            // length.
            totalLength = downloader.getTotalLength();
            startDownload();
        }
	
	}
	
}
