/*
 * Loads, pages and sends the chat messages of one message session, keeping them in a MessageCache
 * whose session decides which local rows and server requests apply. setMessageSession must run
 * first: it swaps the cache only when the session id changes and then reloads local rows, and
 * isControllerValid stays false until a session is set. Server fetches go through
 * createGetDataTask, whose background hook tags new rows with the session and flushes them to the
 * cache, and whose post-execute hook reads a local page chosen by the task type. The static
 * checkChatContent throttles and size-checks outgoing text using a timestamp shared by every
 * instance, and doPostItemFromServer sends it.
 */
package com.sellarel.cloud.comp.chatroom.controller;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.GetChatMessageListTask;
import com.sellarel.cloud.base.task.PostChatMessageTask;
import com.sellarel.cloud.base.task.ProcessNewItemsTaskHost;
import com.sellarel.cloud.comp.chatroom.cache.MessageCache;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.kidney.R;

import java.util.List;
import java.util.Observer;

/**
 * MessageController负责消息的获取与发送
 * 
 * 
 */
public class MessageController extends AbstractUsePagingTaskCacheController<Message, LongStepable, MessageCache> {

	/**
	 * 聊天时间间隔
	 */
	private static final int INTERVAL_SECOND = 500;

	/**
	 * Time in milliseconds of the last accepted check, shared by all instances because it is
	 * static; 0 means no check has run yet, so the first message is never throttled.
	 */
	private static long lastSeconds = 0L;

	/**
	 * 决定是否来新数据
	 */
	private boolean isNewDataArrived = false;

	/**
	 * 用于向外通知数据观察者
	 */
	private Observer newDataObserver;

	/**
	 * 初始化默认的超时联网时间
	 */
	public MessageController() {
		// Overdue times are given in milliseconds per key through the inherited updateOverdue: key
		// 1 gets 5000, keys 2 and 4 get 30000, key 3 gets 60000.
		updateOverdue(1, 5 * 1000);
		updateOverdue(2, 30 * 1000);
		updateOverdue(3, 60 * 1000);
		updateOverdue(4, 30 * 1000);

	}

	/***
	 * 校验聊天消息，并更新间隔
	 * 
	 * @param chatContent
	 * @return 0表示合法，否则为错误码
	 */
	public static int checkChatContent(String chatContent) {

		// Emptiness checks run before the timing check, so such input returns its code without
		// touching lastSeconds: null or "" gives 12302, and whitespace-only text such as "   "
		// gives 12303.
		if (TextUtils.isEmpty(chatContent)) {
			return 12302;
		} else {
			if (TextUtils.isEmpty(chatContent.trim())) {
				return 12303;
			}
		}
		// The very first call only records the time and goes straight to the length check.
		if (lastSeconds == 0L) {
			lastSeconds = System.currentTimeMillis();
			if (isChatContentValid(chatContent))
				return 0;
			else
				return 12301;
		} else {
			long currentSeconds = System.currentTimeMillis();
			// A call within 500 ms of the last accepted one is rejected with 12304 and leaves
			// lastSeconds unchanged; e.g. with last at 1000, a call at 1300 gives 12304, while a
			// call at 1600 stores 1600 and proceeds.
			if (currentSeconds - lastSeconds < INTERVAL_SECOND) {
				return 12304;
			} else {
				lastSeconds = currentSeconds;
			}

			// lastSeconds is already updated at this point, so content that fails the length check
			// with 12301 still starts a new 500 ms window.
			if (isChatContentValid(chatContent))
				return 0;
			else
				return 12301;

		}
	}

	/**
	 * 检测最大字符是否超过限制
	 * 
	 * @param chatContent
	 * @return
	 */
	private static boolean isChatContentValid(String chatContent) {
		// Compares the byte length computed by AccountUtil with the limit_chat_content integer
		// resource; a length equal to the limit passes.
		return AccountUtil.getContentBytesLength(chatContent) <= CloudApplication.getInstance().getApplicationContext().getResources().getInteger(R.integer.limit_chat_content);
	}

	/**
	 * 设置数据刷新的回调
	 * 
	 * @param newDataObserver
	 */
	public void setDataObserver(Observer newDataObserver) {
		this.newDataObserver = newDataObserver;
	}

	public boolean isNewDataArrived() {
		return isNewDataArrived;
	}

	public void setNewDataArrived(boolean isNewDataArrived) {
		this.isNewDataArrived = isNewDataArrived;
	}

	/**
	 * 创建缓存
	 */
	@Override
	protected MessageCache createCache() {
		return new MessageCache();
	}

	/**
	 * cache改变时通知数据观察者
	 */
	@Override
	protected void cacheChanged() {
		super.cacheChanged();
		// Observers are told only while isNewDataArrived is true, which the type-1 post-execute
		// path sets around its local page read; other cache changes stay silent.
		if (isNewDataArrived() && newDataObserver != null)
			newDataObserver.update(this, null);
	}

	/**
	 * 将用户或者诊室的session作为参数传进来，并执行相应的初始化工作，包含读取本地数据，作为参数的session不可为非法。
	 * 
	 * @param session
	 */
	public void setMessageSession(MessageSession session) {

		MessageSession attachSession = getCache().getSession();
		// Reloads only when no session is attached yet or the ids differ, so setting the same
		// session again keeps the loaded messages; the passed session and its id must be non-null,
		// since they are unboxed here.
		if (attachSession == null || session.getId().intValue() != attachSession.getId().intValue()) {
			// The cache is cleared before the new session is stored, because firstReadLocalData
			// reads the session back from the cache to pick its rows.
			clearCache();

			MessageCache messageCache = getCache();
			messageCache.setSession(session);

			// 手动执行本地数据恢复
			firstReadLocalData();
		}

	}

	@Override
	protected boolean firstReadLocalData() {
		MessageSession session = getCache().getSession();
		if (session == null) {
			return false;
		}

		List<Message> items = getCache().read();
		if (items != null && items.size() > 0) {
			// Rows read from storage get the cache's session object attached before they are
			// appended to the cache tail.
			for (Message item : items) {
				item.setSession(getCache().getSession());
			}
		}
		return addItemsToCacheTail(items);
	}

	@Override
	protected LongStepable getStepable(Message t) {
		// Paging steps by message id, wrapped in a LongStepable.
		return new LongStepable(t.getMessageID());
	}

	@Override
	protected BaseGetControllerDataTask<Message> createGetDataTask(Object... params) {
		MessageSession session = getCache().getSession();
		// params must hold a Paging<LongStepable> at index 0 and an Integer task type at index 1;
		// anything else fails these casts.
		final Paging<LongStepable> newItemPaging = (Paging<LongStepable>) params[0];
		final int getTaskType = (Integer) params[1];
		GetChatMessageListTask task = new GetChatMessageListTask(getAccountAttached(), session, newItemPaging);

		task.setProcessNewItemsTaskHost(new ProcessNewItemsTaskHost<Message>() {

			@Override
			public void onBackgroundDBChanged(List<Message> newItems) {
				// Runs on the background thread: after the base handling it updates the session
				// through MessageSessionCache, then tags each new message with the current
				// session, invalidates it and flushes the batch to the cache; a null or empty list
				// skips the flush.
				super.onBackgroundDBChanged(newItems);
				// step on server
				MessageSessionCache.updateSessionByAPI(getAccountAttached(), getCache().getSession());

				boolean hasNewItems = newItems != null && newItems.size() > 0;

				if (hasNewItems) {
					for (Message message : newItems) {
						message.setSession(getCache().getSession());
						message.invalidate();
					}
					getCache().flush(newItems);
				}
			}

			@Override
			public void onPostExecuteCacheChanged(List<Message> hasNewItems) {

				// computeTime runs on every completion, even when nothing new arrived.
				computeTime();

				boolean addResult = hasNewItems != null && hasNewItems.size() > 0;
				if (addResult) {

					// Type 1 reads the up page from local storage with observers enabled and marks
					// the session read; type 2 reads the down page; any other type does nothing.
					switch (getTaskType) {
					case 1:

						// 由于新数据触发到达时，本地数据直接"先"假定追加到尾部，因此需要回头重设页面元素
						setNewDataArrived(true);
						readUpPageFromLocal();
						// The try keeps any exception from markSessionRead from skipping the reset
						// of isNewDataArrived below.
						try {
							markSessionRead();
						} catch (Exception e) {
							e.printStackTrace();
						}
						setNewDataArrived(false);

						break;
					case 2:
						readDownPageFromLocal();
						break;

					}
				}

			}
		});

		return task;
	}

	/**
	 * 看见最后一条
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	final void markSessionRead() throws Exception {
		// Treats the last message of the current cache snapshot as the newest one seen and passes
		// it with the session to MessageSessionCache; an empty snapshot throws here, so callers
		// must handle the exception.
		List<Message> oldItems = getCache().snapshot();
		Message message = oldItems.get(oldItems.size() - 1);
		MessageSession session = getCache().getSession();
		MessageSessionCache.updateSessionWhenNewMessageArrived(getAccountAttached(), session, message);
	}

	@Override
	public List<Message> readLocalItems(Paging<LongStepable> paging) {
		// Every returned row gets the cache's session attached, and the page bounds are logged
		// through devPrintPage whether or not rows came back.
		List<Message> list = getCache().read(paging);

		if (list != null && list.size() > 0) {

			for (Message m : list) {
				m.setSession(getCache().getSession());
			}

			devPrintPage("readLocalItems<>" + list.size() + "-----------", paging);

		} else {
			devPrintPage("readLocalItems<>" + 0 + "-----------", paging);
		}

		return list;
	}

	@Override
	public boolean readUpPageFromLocal() {
		List<Message> items = readLocalItems(paging.getUpPaging());
		if (items != null && items.size() > 0) {
			// A divider sitting last in the page is dropped before the rows are added.
			int size = items.size() - 1;
			Message message = items.get(size);
			if (message.isDivider()) {
				items.remove(size);
			}
		}

		// An empty page returns false without touching the cache; a null list still goes on to
		// addItemsToCacheTail.
		if (items != null && items.size() == 0) {
			return false;
		}
		return addItemsToCacheTail(items);
	}

	@Override
	public boolean readDownPageFromLocal() {
		// Same steps as readUpPageFromLocal, but the down page is added at the cache head instead
		// of the tail.
		List<Message> items = readLocalItems(paging.getDownPaging());
		if (items != null && items.size() > 0) {
			int size = items.size() - 1;
			Message message = items.get(size);
			if (message.isDivider()) {
				items.remove(size);
			}
		}

		if (items != null && items.size() == 0) {
			return false;
		}
		return this.addItemsToCacheHead(items);
	}

	@Override
	public boolean isControllerValid() {
		// Also requires a session, so posting is refused until setMessageSession has run.
		return super.isControllerValid() && getCache().getSession() != null;
	}

	/**
	 * 新增一个聊天消息
	 * 
	 * @param context
	 * @param messageType
	 * @param content
	 * @param callback
	 * @return
	 */
	public synchronized boolean doPostItemFromServer(Context context, int messageType, String content, final ITaskCallback callback) {

		boolean isValid = isControllerValid();
		// When the controller is invalid, nothing is sent and false returns without calling the
		// callback.
		if (isValid) {
			PostChatMessageTask chatMessageItemTask = new PostChatMessageTask(getAccountAttached().getAccessToken(), getCache().getSession(), messageType, content);
			chatMessageItemTask.setProgress(new CustomDialogProgress(context, context.getString(R.string.send_load)));

			chatMessageItemTask.setTaskHost(new TaskHost() {

				@Override
				public void onPostExecute(int callId, BaseResult error) {
					super.onPostExecute(callId, error);

					error.getErrorCode();

					// The optional callback receives only the result's error code, with null data.
					if (callback != null) {
						callback.onComplete(error.getErrorCode(), null);
					}

				}
			});
			chatMessageItemTask.execute();

		}

		return isValid;
	}

	/**
	 * 新增一个聊天消息
	 * 
	 * @param context
	 * @param account
	 * @param sessionId
	 * @param title
	 * @param questionid
	 * @param taskHost
	 */
	public static void doPostItemFromServer(Context context, Account account, String sessionId, String title, Integer questionid, TaskHost taskHost) {

		// Needs no controller state or session object: it posts by session id string with a title
		// and question id, and the caller's TaskHost handles the result.
		PostChatMessageTask chatMessageItemTask = new PostChatMessageTask(account.getAccessToken(), sessionId, title, questionid);

		chatMessageItemTask.setTaskHost(taskHost);
		chatMessageItemTask.execute();

	}

}
