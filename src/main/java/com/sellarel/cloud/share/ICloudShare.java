package com.sellarel.cloud.share;

import com.sellarel.framework.task.TaskHost;

/**
 * Share operations run through a TaskHost, sent to a friend or to a group.
 */
public interface ICloudShare {

	/**
	 * 为了实现后续的升级以及可扩展性，将ChatMessageBean 表述为 int type&String jsonString
	 * 
	 * @param msgBean
	 *            消息对象
	 * 
	 * @param targetId
	 *            对于好友模式指向好友userId 对于群组模式指向群组groupId
	 */
	public void doSendShareMessage(TaskHost mHost, int msgBean, String targetId);

	/**
	 * 获取分享URL
	 */
	public void doGetShareURL(TaskHost taskHost);

}
