/*
 * Sharing contract with a plain share and a link share run against a TaskHost.
 */
package com.sellarel.cloud.dialog;

import com.sellarel.framework.task.TaskHost;

public interface ICloudShare {

	/**
	 * 分享
	 */
	@Deprecated
	void doShare();

	/**
	 * 通过链接形式分享
	 */
	@Deprecated
	void doShareWithUrl(TaskHost host);

}
