/*
 * Maintains the subscription list shown to the user: a SubscribeCache holding built-in entries
 * first, followed by the attached account's stored or fetched subscriptions. On first load and on
 * account change, firstReadLocalData rebuilds the cache from the built-ins plus the database rows.
 * A fetch runs in two steps. In the background callback, linkageSession first drops the sessions
 * of subscriptions that disappeared, and then the account's rows are replaced with the fetched
 * ones. Afterwards the in-memory list is rebuilt and cacheChanged forwards to the registered
 * observer, such as the grid adapter, while isNewDataArrived is true.
 */
package com.sellarel.cloud.subscribe.controller;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.AbstractUseTaskCacheController;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.DelSubscribeTask;
import com.sellarel.cloud.base.task.GetSubscribeListTask;
import com.sellarel.cloud.base.task.ProcessNewItemsTaskHost;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.subscribe.cache.SubscribeCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 机构号的管理控制中心
 */
public class SubscribeController extends AbstractUseTaskCacheController<Subscribe, SubscribeCache> {

	/**
	 * Created once and reused, so every rebuild re-adds the same built-in Subscribe objects
	 * instead of new ones.
	 */
	private List<Subscribe> builtInSubs;

	final List<Subscribe> initBuiltInSubscribe() {

		// Built on first use only, so Config.isDeveloperMode is read once. A later change of that
		// flag does not add or remove the third entry.
		if (builtInSubs == null) {

			builtInSubs = new ArrayList<Subscribe>();
			Context context = CloudApplication.getInstance().getApplicationContext();

			Subscribe alarmSubscribe = new Subscribe();
			alarmSubscribe.setSubscribeName(context.getResources().getString(R.string.clock_remind));
			alarmSubscribe.setHeadPortraitDrawable(context.getResources().getDrawable(R.drawable.serviceview_ic_alarms));
			alarmSubscribe.setType(4097);
			builtInSubs.add(alarmSubscribe);

			Subscribe askQuestionSubscribe = new Subscribe();
			askQuestionSubscribe.setSubscribeName(context.getResources().getString(R.string.cloud_health_assessment));
			askQuestionSubscribe.setHeadPortraitDrawable(context.getResources().getDrawable(R.drawable.serviceview_ic_qa));
			askQuestionSubscribe.setType(4100);
			builtInSubs.add(askQuestionSubscribe);

			if (Config.isDeveloperMode) {
				Subscribe applyForTestorSubscribe = new Subscribe();
				applyForTestorSubscribe.setSubscribeName(context.getResources().getString(R.string.apply_service_account));
				applyForTestorSubscribe.setHeadPortraitDrawable(context.getResources().getDrawable(R.drawable.tag_testor));
				applyForTestorSubscribe.setType(4101);
				builtInSubs.add(applyForTestorSubscribe);
			}
		}

		return builtInSubs;
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		// Reloads the cache for the newly attached account right after the superclass has handled
		// the switch.
		firstReadLocalData();
	}

	@Override
	protected boolean firstReadLocalData() {
		// Clearing first keeps repeated calls from duplicating the built-ins. The database rows
		// are appended after them. The method returns true even when read yields null and only
		// built-ins remain.
		getCache().clear();
		// 系统内置机构
		getCache().addAll(0, initBuiltInSubscribe());

		final List<Subscribe> list = getCache().read();

		// 来自数据库的机构
		if (list != null) {
			getCache().addAll(list);
		}
		return true;
	}

	@Override
	protected BaseGetControllerDataTask<Subscribe> createGetDataTask(Object... params) {
		GetSubscribeListTask task = new GetSubscribeListTask(getAccountAttached());
		task.setProcessNewItemsTaskHost(new ProcessNewItemsTaskHost<Subscribe>() {
			@Override
			public void onBackgroundDBChanged(List<Subscribe> data) {
				super.onBackgroundDBChanged(data);

				// Must run before deleteAll, because it reads the old stored rows to find
				// subscriptions missing from the fetched data.
				linkageSession(data);

				// Runs even for an empty or null fetch. In that case nothing is flushed back, and
				// the account is left with no stored rows.
				getCache().deleteAll();

				boolean hasNetwork = data != null && data.size() > 0;
				if (hasNetwork) {
					for (Subscribe subscribe : data) {
						subscribe.invalidate();
					}

					getCache().flush(data);

					Log.i("SubscribeController", "更新机构号（数据库）：" + data.size() + "个" + getCache().hashCode());
				}

			}

			@Override
			public void onPostExecuteCacheChanged(List<Subscribe> result) {
				super.onPostExecuteCacheChanged(result);
				// 因为存在内置机构，所有，这里需要全部重新赋值。

				getCache().clear();

				boolean hasNetwork = result != null && result.size() > 0;

				getCache().addAll(initBuiltInSubscribe());

				if (hasNetwork) {
					getCache().addAll(result);
				}

				Log.i("SubscribeController", "更新机构号（内存）：" + (result == null ? 0 : result.size()) + "个" + getCache().hashCode());
				// This is the point where the observer, for example the adapter, gets notified
				// after the memory rebuild.
				cacheChanged();

			}
		});
		return task;
	}

	/**
	 * Collects the local rows that match no fetched row and deletes their sessions. A local row is
	 * added when the scan reaches the last index without a match. E.g. local {A,B} and new {A,C}:
	 * A breaks at j=0, while B fails both and is added at j=1. A null or empty newData collects
	 * nothing.
	 */
	final void linkageSession(List<Subscribe> newData) {
		final List<Subscribe> localData = getCache().read();
		if (localData != null) {

			// 本地存在但新数据中已不存在的机构号
			List<Subscribe> matchedSubscribes = new ArrayList<Subscribe>();
			for (int i = 0; i < localData.size(); i++) {
				Subscribe localSubscribe = localData.get(i);

				if (newData != null && newData.size() > 0) {
					for (int j = 0; j < newData.size(); j++) {
						Subscribe netSubscribe = newData.get(j);
						if (localSubscribe.isSameRecord(netSubscribe))
							break;

						if (j == newData.size() - 1) {
							matchedSubscribes.add(localSubscribe);
						}

					}
				}
			}
			for (int i = 0; i < matchedSubscribes.size(); i++) {
				MessageSessionCache.deleteSessionIfExist(getAccountAttached(), matchedSubscribes.get(i));
			}
		}
	}

	@Override
	protected SubscribeCache createCache() {
		return new SubscribeCache();
	}

	/**
	 * 删除机构号
	 */
	@Deprecated
	public synchronized void doDelItemFromServer(final Context context, final Subscribe subscribe, final ITaskCallback callback) {
		if (getAccountAttached() == null || subscribe == null) {
			return;
		}

		// The local row and its session are removed only when the server answers with error code
		// 0. The callback receives that code with null data in every case.
		DelSubscribeTask delSubscribeTask = new DelSubscribeTask(getAccountAttached().getAccessToken(), subscribe.getId());
		CustomDialogProgress progress = new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading));

		delSubscribeTask.setProgress(progress);
		delSubscribeTask.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int code, BaseResult result) {
				super.onPostExecute(code, result);
				switch (result.getErrorCode()) {
				case 0:
					SubscribeCache.deleteSubscribe(getAccountAttached(), subscribe);
					break;
				}
				if (callback != null) {
					callback.onComplete(result.getErrorCode(), null);
				}
			}
		});
		delSubscribeTask.execute();
	}

	private Observer newDataObserver;

	public void setDataObserver(Observer observer) {
		newDataObserver = observer;
	}

	/**
	 * Starts as true. While it is false, cacheChanged still runs the superclass handling but skips
	 * the observer.
	 */
	private boolean isNewDataArrived = true;

	public boolean isNewDataArrived() {
		return isNewDataArrived;
	}

	public void setNewDataArrived(boolean isNewDataArrived) {
		this.isNewDataArrived = isNewDataArrived;
	}

	@Override
	protected void cacheChanged() {
		super.cacheChanged();
		if (isNewDataArrived()) {
			if (newDataObserver != null) {
				// The controller passes itself as the Observable with no payload. The adapter's
				// update ignores both arguments and compares snapshots instead.
				newDataObserver.update(this, null);
			}
		}

	}

}
