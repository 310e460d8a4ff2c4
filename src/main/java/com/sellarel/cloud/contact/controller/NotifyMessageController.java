/*
 * Keeps the attached account's notification messages in a cache and refreshes that cache from the
 * server. getNewItemsFromServer runs a GetMessageListTask, and its callback replaces the whole
 * cache with the returned list. The callback then calls markAllMessage, which sends a mark request
 * with no message id and, on success, removes all unread notices. deleteMessage asks the server to
 * delete one message and drops its cached copy once the request succeeds.
 */
package com.sellarel.cloud.contact.controller;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractBaseIdUseTaskCacheController;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.GetMessageListTask;
import com.sellarel.cloud.base.task.ProcessNewItemsTaskHost;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.cache.NotifyMessageCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ListUtils;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

public class NotifyMessageController extends AbstractBaseIdUseTaskCacheController<NotifyMessage, NotifyMessageCache> {

	private static final int NOTIFY_MAX_NUM = 20;

	@Override
	protected BaseGetControllerDataTask<NotifyMessage> createGetDataTask(Object... params) {
		// The varargs are ignored; every task uses the attached account and NOTIFY_MAX_NUM, which
		// is 20.
		return new GetMessageListTask(getAccountAttached(), NOTIFY_MAX_NUM);
	}

	@Override
	protected NotifyMessageCache createCache() {
		return new NotifyMessageCache();
	}

	/**
	 * 清除缓存
	 */
	@Override
	public void clearCache() {
		// Calls only clear, whereas the server refresh path also calls deleteAll.
		getCache().clear();
	}

	/**
	 * 初始化首次读取本地数据
	 */
	@Override
	protected boolean firstReadLocalData() {
		// Clearing first stops the read result being appended to entries already held; the method
		// returns true in every case.
		getCache().clear();
		List<NotifyMessage> datas = getCache().read();
		getCache().addAll(datas);
		cacheChanged();
		return true;
	}

	/**
	 * from server
	 */
	@Override
	public synchronized boolean getNewItemsFromServer(Progress progress, PullToRefreshBase<?> refreshView, TaskHost priorityHost) {
		boolean action = false;
		// The method is synchronized, so two callers cannot both pass this check and start
		// overlapping fetches; isTaskCanExec decides whether the previous task allows a new one.
		if (isTaskCanExec(mBaseGetControllerDataTask)) {
			// 以个体模式调用接口，未指定账户情况下将导致实例为null。
			final Account accountAttached = getAccountAttached();
			mBaseGetControllerDataTask = createGetDataTask();
			mBaseGetControllerDataTask.setProgress(progress);
			mBaseGetControllerDataTask.setRefreshView(refreshView);
			mBaseGetControllerDataTask.setPriorityHost(priorityHost);
			// When results arrive the steps run in this order: deleteAll, invalidate each item,
			// asyncFlushCacheItem, then clear, addAll and cacheChanged. A null list still empties
			// the cache and still fires cacheChanged.
			mBaseGetControllerDataTask.setProcessNewItemsTaskHost(new ProcessNewItemsTaskHost<NotifyMessage>() {
				@Override
				public void onPostExecuteCacheChanged(List<NotifyMessage> item) {
					super.onPostExecuteCacheChanged(item);

					// Tests the account captured when the request began; without one the cache is
					// left untouched, yet markAllMessage still runs.
					if (accountAttached != null) {

						// 清空缓存
						getCache().deleteAll();

						if (item != null) {
							for (NotifyMessage notifyMessage : item) {
								notifyMessage.invalidate();
							}

							// 同步新数据到本地数据库
							asyncFlushCacheItem(item);
						}

						// 清空并重新设置内存缓存
						getCache().clear();
						if (!ListUtils.isEmpty(item)) {
							getCache().addAll(item);
						}

						cacheChanged();
					} else {
						Log.w(getClass().getSimpleName(), ">>>#获取消息通知列表为空");
					}
					
					markAllMessage();
				}
			});
			mBaseGetControllerDataTask.execute();
			action = true;
		} else {
			// No task was started, so the caller's loading UI is ended here: the progress if one
			// was given, otherwise the refresh view.
			if (progress != null) {
				progress.finishProgress();
			}
			if (progress == null) {
				if (refreshView != null) {
					refreshView.onRefreshComplete();
				}
			}
		}
		return action;
	}
	
	/**
	 * Uses the current account from AccountProxy, not the attached one; only error code 0 calls
	 * removeAllNotification, and other codes are ignored.
	 */
	final void markAllMessage(){
		TaskPool.doMarkNotificationProcessTask(AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				null, true, new TaskHost() {
					@Override
					public void onPostExecute(int requestCode, BaseResult result) {
									switch (result.getErrorCode()) {	
									case 0:
										
										//移除所有消息提示
										UnreadMessageCenter.removeAllNotification();
										
										break;

									default:
										break;
									}
					}
		});
	}

	/**
	 * 执行删除Notification操作
	 * 
	 * @param context
	 * @param notify
	 * @param callback
	 */
	public void deleteMessage(Context context, NotifyMessage notify, final ITaskCallback callback) {
		// When the controller is not valid, nothing is sent and the callback never runs.
		if (isControllerValid()) {
			Log.e(getClass().getSimpleName(), ">>>#执行删除操作");
			String accessToken = getAccountAttached().getAccessToken();
			TaskPool.doMarkNotificationProcessTask(context, accessToken, notify.getMessageId(), "D", new TaskHost() {
				@Override
				public void onPostExecute(int requestCode, BaseResult result) {
					super.onPostExecute(requestCode, result);
					switch (result.getErrorCode()) {
					case 0:
						// 调度成功则删除缓存
						Log.e(getClass().getSimpleName(), ">>>#删除前：" + getCache().size() + ">删除ID:" + notify.getId());
						Log.e(getClass().getSimpleName(), ">>>#参数：" + notify.hashCode());
						// Matches with isSameRecord rather than by reference, and invalidates and
						// removes only the first match.
						for (NotifyMessage c : getCache().snapshot()) {
							if (c.isSameRecord(notify)) {
								Log.e(getClass().getSimpleName(), ">>>#该记录在缓存中存在" + c.hashCode());
								c.invalidate();
								removeItemInCache(c);
								break;
							}
						}

						Log.e(getClass().getSimpleName(), ">>>#删除成功，通知界面更新");
						Log.e(getClass().getSimpleName(), ">>>#删除后：" + getCache().size());
						break;
					// Only a failure reaches the callback, which receives the error code and null.
					default:
						Log.e(getClass().getSimpleName(), ">>>#删除失败");
						if (callback != null) {
							callback.onComplete(result.getErrorCode(), null);
						}
						break;
					}
				}
			});
		}
	}
}
