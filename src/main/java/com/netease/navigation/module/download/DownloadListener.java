package com.netease.navigation.module.download;

/**
 * 下载监听接口
 */
public interface DownloadListener {
	
	/**
	 * 下载失败
	 * @param err 错误信息
	 */
	public void onError(String err);
	
	/**
	 * 获取文件总大小
	 * @param total 总大小
	 */
	public void onTotalSize(long total);
	
	/**
	 * 获取下载进度
	 * @param currentSize 当前进度
	 */
	public void onProgress(long currentSize);
}
