/*
 * An immutable result that UploadManager.upload posts once per attempt; remotePath holds the
 * server url on success and is null when uploadState is 3.
 */
package com.sellarel.mcloud.upload;

/**
 * 一个附件的上传结果（EventBus）：上传名、本地路径、状态（2 已上传，3 失败）与服务器上的地址。
 */
public class EventUpload {

	public final String fileName;
	public final String localPath;
	public final int uploadState;
	public final String remotePath;

	public EventUpload(String fileName, String localPath, int uploadState, String remotePath) {
		this.fileName = fileName;
		this.localPath = localPath;
		this.uploadState = uploadState;
		this.remotePath = remotePath;
	}
}
