/*
 * Serializable holder for one download, storing its url, local path, size, offset and state behind
 * plain getters and setters that accept any value without checks.
 */
package com.netease.navigation.base.constant.types;

import java.io.Serializable;

public class DownloadRecord implements Serializable {

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * All fields start at null or zero until set.
	 */
	private String url;
	private String path;
	private long size;
	private long offset;
	private int state;

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
