/*
 * Puts an attachment straight onto UploadClient's shared queue for the upload thread; this method
 * writes nothing to the upload table.
 */
package com.sellarel.mcloud.upload;

import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;

/**
 * 上传队列：附件交给{@link UploadClient}的上传线程。
 */
public class UploadQueue {

	public static void add(UploadEntity entity) {
		UploadClient.getInstance().mQueue.add(entity);
	}
}
