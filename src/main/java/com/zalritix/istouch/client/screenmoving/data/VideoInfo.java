package com.zalritix.istouch.client.screenmoving.data;

/**
 * One playable video: a network programme (id, name, URL) or a local file (also its size in bytes
 * and its modification date). Passed between screens as a Gson list.
 */
public class VideoInfo {

	private int id = 0;
	private String displayName = null;
	private String path = null;
	private long size = 0;
	private String lastModified = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
