/*
 * Background thread that asks for the file's content length and builds a FileDownloader that
 * writes into the APK directory. It starts the downloader with a DownloadEventForwarder so that
 * progress and errors reach the handler. A downloader that is not ready, or any exception while
 * starting, is reported as message 2.
 */
package com.netease.navigation.base.service;

import android.content.Context;
import android.os.Handler;

import com.netease.navigation.http.FileUtil;
import com.netease.navigation.http.HttpUtil;
import com.netease.navigation.module.download.FileDownloader;

import java.io.File;

/**
 * 下载apk的线程
 * 
 */
public class DownloadThread extends Thread {
	
  /**
   * Created while the object is constructed, so the handler binds to the looper of the
   * constructing thread (UpdateService.onStart), not to this worker.
   */
  Handler  handler = new DownloadHandler(this);
  Context  context;
  final UpdateService service;
  String   downloadUrl;
  private String fileName;

  public DownloadThread(UpdateService service, Context context, String url) {
	this.service = service;  
    downloadUrl = url;
    fileName = service.getFileName(url);
    this.context = context;
  }

  /**
   * 执行下载线程，如果下载路径为空，则不执行线程。
   */
  @Override
  public void run() {
    // A null URL ends the thread and sends no message.
    if (downloadUrl != null) {
      long contentLength = HttpUtil.getContentLength(downloadUrl);
      // Stored on the service so DownloadEventForwarder can read the total length from it.
      service.downloadTask = new FileDownloader(context,
                                        downloadUrl,
                                        contentLength,
                                        new File(FileUtil.getApkDir()),
                                        fileName, null);
      try {
        if (service.downloadTask.isReady())
          service.downloadTask.start(new DownloadEventForwarder(this));
        else
          handler.sendEmptyMessage(2);
      }
      catch (Exception e) {
        handler.sendEmptyMessage(2);
      }
    }
  }

}
