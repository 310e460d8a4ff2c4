/*
 * Dialog page base that meets the dialog ICloudShare contract with empty doSendShareMessage and
 * doShare, so subclasses override only what they need.
 */
package com.sellarel.cloud.share;

import android.content.Context;

import com.sellarel.cloud.dialog.DialogPage;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.IChat;

public abstract class CloudShareDialogPage extends DialogPage implements com.sellarel.cloud.dialog.ICloudShare {

	public CloudShareDialogPage(Context context) {
		super(context);
	}

	public void doSendShareMessage(TaskHost taskHost, IChat msgBean, String targetId) {

	}

	@Override
	public void doShare() {

	}
}
