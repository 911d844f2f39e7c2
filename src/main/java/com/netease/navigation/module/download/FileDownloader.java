/*
 * Downloads one URL into a file with resumable HTTP GETs, retrying after errors and reporting to a
 * DownloadListener. The constructor validates the target path and loads the saved byte count.
 * start then prepares the file, and download loops over attempts, writing chunks at the saved
 * offset and reporting progress and size changes. cancel and pause set flags that the read loop
 * checks between chunks.
 */
package com.netease.navigation.module.download;

import android.content.Context;

import com.netease.navigation.APP;
import com.netease.navigation.R;
import com.netease.navigation.http.Logger;
import com.netease.navigation.http.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class FileDownloader {
	private Context context;
	private String url;
	private long downloadedBytes = 0;
	private long totalLength = 0;
	private File targetFile;
	private boolean ready = false;
	private boolean cancelled = false;
	private DownloadListener listener;
	private String downloadKey;
	private boolean paused = false;

	public FileDownloader(Context context, String url, long length,
			File parentFolder, String fileName, String downloadKey) {
		this.context = context;
		this.url = url;
		this.downloadKey = downloadKey;
		this.totalLength = length;
		if (!parentFolder.exists())
			parentFolder.mkdirs();

		// A non-positive length leaves ready false, so callers treat the task as failed before any
		// request is made.
		if (totalLength <= 0) {
			ready = false;
		} else {
			File file = new File(parentFolder, fileName);
			if (!isInsideFolder(parentFolder, file)) {
				ready = false;
			} else {
				targetFile = file;
				// Resumes from the byte count cached under downloadKey.
				downloadedBytes = DownloadSizeCache.getDownloadedSize((APP) context.getApplicationContext(), this.downloadKey);
				ready = true;
			}
		}
		Logger.info("FileDownloader download url " + url + " " + fileName + " " + downloadedBytes);

	}

	/**
	 * Compares canonical paths with a trailing separator, so ../ segments are resolved and a
	 * sibling such as /apk2 does not match the folder /apk. Any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isReady() {
		return ready;
	}

	public long getTotalLength() {
		return totalLength;
	}

	public void cancel() {
		cancelled = true;
	}
	
	public void pause() {
		paused = true;
	}

	public void download() {
		int err = 0;

		// err counts failed attempts, allowing at most six tries; a finished attempt sets it to 6
		// to leave the loop.
		while (err < 6) {
			long start = downloadedBytes;
			long end = totalLength - 1;
			int BUFF_SIZE = 8 * 1024;

			DefaultHttpClient httpClient = null;
			RandomAccessFile saveFile = null;
			try {

				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				String url = resolveUrl(this.url);

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
				HttpProtocolParams.setUserAgent(httpParams, "NTES Android");
				HttpGet httpGet = new HttpGet(url);
				// A resumed download asks only for the remaining bytes; for example, 4096 of 10000
				// saved gives bytes=4096-9999.
				if (start != 0) {
					httpGet.addHeader("Range",
							"bytes=" + start + "-" + end);
				}
				httpGet.addHeader("Connection", "close");

				
				httpClient = new DefaultHttpClient(httpParams);
				NetworkUtils.setProxy(httpClient, context);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				saveFile = new RandomAccessFile(targetFile, "rw");

				// Only a fresh download trusts the server's length. If it differs, the listener,
				// the file length and the database all take the new value.
				if (start == 0 && (statusCode == 206 || statusCode == 200)) {
					long actualSize = httpResponse.getEntity().getContentLength();
					if (actualSize != totalLength) {
						totalLength = actualSize;
						listener.onTotalSize(totalLength);
						saveFile.setLength(totalLength);
						DownloadDb.updateTotalSize((APP) context.getApplicationContext(), downloadKey, totalLength);
					}
				}
				// Any other status ends the attempt without a retry, and the check after the loop
				// reports the error.
				if (statusCode == 206 || statusCode == 200) {
					int len = 0;
					byte[] byteBuff = new byte[BUFF_SIZE];
					InputStream inputStream = httpResponse.getEntity().getContent();
					saveFile.seek(start);
					// Starting the clock a second back lets the first chunk report almost at once.
					long lastTime = System.currentTimeMillis() - 1000;
					// update progress bar every second
					while ((len = inputStream.read(byteBuff)) != -1 && !cancelled && !paused) {
						saveFile.write(byteBuff, 0, len);
						downloadedBytes += len;
						// The final chunk always reports, so the listener sees the full size.
						if (downloadedBytes == totalLength || (System.currentTimeMillis() - lastTime) > 1000) {
							DownloadSizeCache.setDownloadSizes((APP) context.getApplicationContext(), downloadKey, downloadedBytes, totalLength);
							listener.onProgress(downloadedBytes);
							lastTime = System.currentTimeMillis();
						}
						sleep(5);
					}
					inputStream.close();
					saveFile.close();
				}
				err = 6;
			} catch (Exception e) {
				// Back-off grows with each failure, from 3 s after the first up to 18 s after the
				// sixth.
				err++;
				sleep(err * 3000);
				e.printStackTrace();
			} finally {
				if (httpClient != null)
					httpClient.getConnectionManager().shutdown();
			}
		}
		// Pausing or cancelling is never reported as an error. Any other run that ends short, or
		// that has no known length, is reported.
		if (!cancelled && !paused && (totalLength <= 0 || downloadedBytes < totalLength))
			listener.onError(null);
	}

	/**
	 * Returns -1 when the file cannot be opened, otherwise the bytes held on return. An already
	 * complete file only reports progress, which lets the listener finish it.
	 */
	public long start(DownloadListener listener) {
		this.listener = listener;
		if (!prepareFile()) {
			this.listener.onError(context.getString(R.string.sdcard_error));
			return -1;
		}
		if (downloadedBytes < totalLength) {
			download();
		} else if (downloadedBytes == totalLength) {
			this.listener.onProgress(downloadedBytes);
		}
		return downloadedBytes;
	}

	/**
	 * Pre-sizes the file to the expected length so chunks can be written at any offset.
	 */
	public boolean prepareFile() {
		try {
			RandomAccessFile localFile = new RandomAccessFile(targetFile, "rw");
			if (totalLength > 0)
				localFile.setLength(totalLength);
			localFile.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	/**
	 * Only resumed downloads rewrite the URL, taking the URL-decoded text after the first "url=".
	 */
	public String resolveUrl(String url) {
		if (downloadedBytes > 0) {
			url = url.trim();
			try {
				url = url.substring(url.indexOf("url=") + 4);
				url = URLDecoder.decode(url, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	
}
