package com.sellarel.media.bean;

/**
 * One clip for ServiceManager: a raw resource, or a file path or URL, which wins when set.
 */
public class Media {

	private int rawId;
	private String rawPath;

	public int getRawId() {
		return rawId;
	}

	public void setRawId(int rawId) {
		this.rawId = rawId;
	}

	public String getRawPath() {
		return rawPath;
	}

	public void setRawPath(String rawPath) {
		this.rawPath = rawPath;
	}
}
