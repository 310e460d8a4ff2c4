/*
 * Holds message sessions in a MessageSessionCache and adds one network call that fetches unread
 * sessions. runGetUnreadMsgSessionsTask passes the target type and host account to the task and
 * reports only its error code to an optional callback.
 */
package com.sellarel.cloud.comp.chatroom.controller;

import com.sellarel.cloud.base.controller.AbstractBaseIdUseTaskCacheController;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.GetUnreadMsgSessionsTask;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;

public class MessageSessionController extends AbstractBaseIdUseTaskCacheController<MessageSession, MessageSessionCache> {

	@Override
	protected BaseGetControllerDataTask<MessageSession> createGetDataTask(Object... params) {
		return null;
	}

	@Override
	protected MessageSessionCache createCache() {
		return new MessageSessionCache();
	}

	/**
	 * 访问网络获取未读的会话
	 * 
	 * @param targetType
	 * @param hostAccount
	 * @param callback
	 */
	public void runGetUnreadMsgSessionsTask(int targetType, Subscribe hostAccount, final ITaskCallback callback) {
		GetUnreadMsgSessionsTask task = new GetUnreadMsgSessionsTask(targetType, hostAccount);
		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int callId, BaseResult error) {
				super.onPostExecute(callId, error);
				if (callback != null) {
					// The callback gets null as data; the fetched sessions are not handed to it
					// here.
					callback.onComplete(error.getErrorCode(), null);
				}
			}

		});
		task.execute();
	}

}
