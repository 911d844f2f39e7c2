/*
 * Runs one FileDownloader on its own thread, reporting through a ThreadDownloadListener for the
 * given index; exceptions are only printed, so the listener is not told.
 */
package com.netease.navigation.module.download;

class FileDownloadThread extends Thread {
	final FileDownloader downloader;
	final int index;
	private final MultiDownloadThread owner;
	FileDownloadThread(MultiDownloadThread multiDownloadThread, FileDownloader downloader,int index) {
		this.owner = multiDownloadThread;
		this.downloader = downloader;
		this.index = index;
	}

	@Override
	public void run() {
		try {

			downloader.start(new ThreadDownloadListener(owner, index));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
