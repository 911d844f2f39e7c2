/*
 * Plain record of one download entry; its package-private fields are read and written directly
 * within the download package.
 */
package com.netease.navigation.module.download;

/**
 * One app of a multi-app download: where to fetch it, how many bytes, the file to save it as and
 * the package it installs.
 */
class DownloadItem {
	String url;
	long size;
	String fileName;
	String packageName;

	DownloadItem(String url, long size, String fileName, String packageName) {
		this.url = url;
		this.size = size;
		this.fileName = fileName;
		this.packageName = packageName;
	}
}
