/*
 * Posts one chat message of a given type to a chat target addressed by groupid and syncId. The
 * session constructor takes the IDs from the session's foreign server ID and the raw-target
 * constructor from its string, both split by calcData. The syncId constructor sets syncId with no
 * group. doInBackground sends the IDs together with the token, type and data.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;

/**
 * PostChatMessageTask 负责往聊天对象发送消息。
 */
@SuppressWarnings("rawtypes")
public class PostChatMessageTask extends BaseCloudTask {

	private String accessToken;

	private Long groupid;

	private Long syncId;

	private Integer type;

	private String data;

	@SuppressWarnings("unchecked")
	public PostChatMessageTask(String accessToken, MessageSession messageSession, Integer type, String data) {
		super(0);
		this.accessToken = accessToken;
		groupid = null;
		syncId = null;
		// The session is stored, but only its foreign server ID is read in this class.
		this.session = messageSession;
		if (this.session != null) {
			calcData(this.session.getForeignServerId());
		}
		this.data = data;
		this.type = type;
	}

	public PostChatMessageTask(String accessToken, Long syncId, Integer type, String data) {
		super(0);
		this.accessToken = accessToken;
		groupid = null;
		this.syncId = syncId;
		this.data = data;
		this.type = type;
	}

	public PostChatMessageTask(String accessToken, String targetObject, String data, Integer type) {
		super(0);
		calcData(targetObject);
		this.accessToken = accessToken;
		this.data = data;
		this.type = type;
	}

	// 将聊天对象ID解析为 groupid 和 syncId
	private void calcData(String targetObject) {

		List<Long> targetObjects = IChatUtil.convertInterlocutorId(targetObject);

		// A list [7] sets only groupid to 7; [7, 9] sets groupid 7 and syncId 9; any other size
		// leaves both null.
		if (targetObjects.size() == 1) {
			groupid = targetObjects.get(0);
		} else if (targetObjects.size() == 2) {
			groupid = targetObjects.get(0);
			syncId = targetObjects.get(1);

		}
	}

	private MessageSession session;

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().postChatMessage(accessToken, groupid, syncId, type, data);

	}
}
