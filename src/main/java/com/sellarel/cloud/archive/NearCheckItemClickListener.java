/*
 * Returns the chosen report to the caller as an activity result and closes the page. The upload
 * file serves as both the local and the remote URI, and the type name as the file name. The caller
 * reads it under the "Attachment" extra.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.content.Intent;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.subscribe.bean.Attachment;

/**
 * 选中一张近期报告单：以附件（"Attachment"：图片地址与类型名）交回打开近期报告单页的界面。
 */
public class NearCheckItemClickListener {

	private Activity activity;

	public NearCheckItemClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onItemClick(CheckListFactor factor) {
		Attachment attachment = new Attachment();
		attachment.setLocalUri(factor.getUploadFile());
		attachment.setRemoteUri(factor.getUploadFile());
		attachment.setFileName(factor.getTypeName());
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("Attachment", attachment));
		activity.finish();
	}
}
