/*
 * Fetches the current account's unread chat message sessions from the server and stores them in
 * MessageSessionCache. The constructor reads the access token once and picks the groupID and
 * syncId query values from the session type, so the account must already be logged in when the
 * task is built. doInBackground sends that query and turns a zero-error result into MessageSession
 * objects for the current account. It then adjusts each session according to the same session type
 * and saves every one of them to the cache.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;

/**
 * 获取未读消息会话列表。
 * 
 */
public class GetUnreadMsgSessionsTask extends BaseCloudTask {

	private String accessToken;

	private Long syncId;
	private Long groupID;

	private Boolean unRead;
	private int sessionType;

	private Subscribe subscribe;

	public GetUnreadMsgSessionsTask(int sessionType, Subscribe subscribe) {
		super(0);
		this.sessionType = sessionType;
		this.subscribe = subscribe;
		// get current user access token.
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account != null) {
			accessToken = account.getAccessToken();
		}

		// Any session type other than these three leaves both syncId and groupID null, and those
		// sessions later take the default branch below.
		switch (sessionType) {
			case 4096 :
				syncId = 0L;
				groupID = null;
				break;
			case 4097 :
				syncId = null;
				groupID = 0L;
				break;
			case 4098 :
				syncId = 0L;
				// With a null subscribe, groupID stays null for type 4098 while syncId is still 0.
				if (subscribe != null) {
					groupID = subscribe.getId().longValue();
				}
				break;
		}
		unRead = true;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		BaseResult baseResult = NetworkClient.getInstance().getChatMessagesCount(accessToken, groupID, syncId, unRead);
		// Only a zero error code is parsed and cached; any other result is returned untouched.
		if (baseResult.getErrorCode() == 0) {
			Account account = AccountProxy.getInstance().getCurrentAccount();

			List<MessageSession> messageSessions = MessageSession.getMessageListByResult((NetworkClientResult) baseResult, account);

			// 分别处理聊天会话列表。
			switch (sessionType) {
				case 4098 :

					for (MessageSession messageSession : messageSessions) {
						messageSession.setSessionType(sessionType);

						// 处理 ContactPerson。
						ContactPerson contactPerson = (ContactPerson) messageSession.getiChatObject();
						// Type 4098 sessions are cast to ContactPerson here, and each one's id is
						// overwritten with its contact-person ID.
						contactPerson.setId(contactPerson.getContactPersonID());

						// 拔插订阅源信息
						contactPerson.attach(subscribe);
					}
					break;
				default :
					for (MessageSession messageSession : messageSessions) {
						messageSession.setSessionType(sessionType);
						// 设置会话的操作标记
						messageSession.setActionFlag(1000);
					}
					break;
			}

			// 保存所有未读聊天消息会话
			for (MessageSession messageSession : messageSessions) {
				MessageSessionCache.saveUnreadMsgSessions(account, messageSession);
			}
		}
		return baseResult;

	}

}
