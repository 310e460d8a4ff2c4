package com.sellarel.mcloud.upload;

import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;

/**
 * 立即上传一个已存入上传表的附件：交给应用的上传队列，结果以{@link EventUpload}通知。
 */
public class UploadManager {

	public static void startUpload(UploadEntity entity) {
		UploadClient.getInstance().mQueue.add(entity);
		UploadClient.getInstance().start();
	}
}
