package com.netease.navigation.base.constant.types;

import java.io.Serializable;

/**
 * The url is stored in the field state and the state in state2. Renaming these fields changes the
 * serialized form.
 */
public class DownloadRecord implements Serializable {

	public int getState() {
		return state2;
	}

	public void setState(int state) {
		this.state2 = state;
	}

	public String getUrl() {
		return state;
	}

	public void setUrl(String url) {
		this.state = url;
	}

	private String state;
	private String path;
	private long size;
	private long offset;
	private int state2;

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
