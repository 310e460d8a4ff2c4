/*
 * Keeps a list cache in pages ordered by a value that getStepable takes from each item, and widens
 * paging's min and max as items enter the cache. Local pages of 8 are read from the cache's store
 * at either end; older pages come from local storage first and from the server only when none are
 * left. Server loads run as one task at a time. After a sync, syncCallInPostExecute reads the
 * matching local page into memory. With auto update on, a newer-items load is scheduled again
 * after each run by the overdue interval.
 */
package com.sellarel.cloud.base.controller;

import android.util.SparseArray;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.util.Utils;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.data.navigation.Stepable;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 分页缓存控制器，{@link AbstractUsePagingTaskMapCacheController}的无主键版本。通过{@link #getStepable(BasePagingContent)}
 * 获取条目的排序属性，维护分页范围。<br>
 * 读取本地数据时，末尾的分隔条目（{@link BasePagingContent#isDivider()}）会被移除。
 */
public abstract class AbstractUsePagingTaskCacheController<T extends BasePagingContent, S extends Stepable<S>, C extends AbstractPagingListCache<T, S>>
		extends AbstractBaseIdUseTaskCacheController<T, C> {

	/**
	 * 上拉刷新，获取更多最新的数据。
	 */
	protected static final int GET_UP_PAGING_ITEMS_FROM_SERVER = 1;

	/**
	 * 下拉刷新，获取更多历史的数据。
	 */
	protected static final int GET_DOWN_PAGING_ITEMS_FROM_SERVER = 2;

	/**
	 * The range of items held in memory; onItemUpdate widens it and clearCache resets it.
	 */
	protected Paging<S> paging = new Paging<S>();

	@Deprecated
	protected Paging<S> unCachePaging = new Paging<S>();

	/**
	 * Read when the scheduled runnable fires, so turning it off also stops a run that is already
	 * posted.
	 */
	private boolean autoUpdate = false;

	/**
	 * 去掉末尾的一个分隔条目
	 */
	private List<T> dropTrailingDivider(List<T> list) {
		// Removes at most one divider, and only from the end; the list is changed in place.
		if (list != null && list.size() > 0 && list.get(list.size() - 1).isDivider()) {
			list.remove(list.size() - 1);
		}
		return list;
	}

	@Override
	protected boolean firstReadLocalData() {
		// Uses a new Paging instead of the controller's paging for the first load; an empty or
		// null result leaves the cache as it is and returns false.
		return addItemsToCacheHead(dropTrailingDivider(readLocalItems(new Paging<S>())));
	}

	protected void devPrintPage(String tag, Paging<S> paging) {
		// Requires S to be LongStepable; the number is taken as seconds and multiplied by 1000 for
		// the time text, and a missing bound prints as 0 or MAX.
		LongStepable min = (LongStepable) paging.getMin();
		LongStepable max = (LongStepable) paging.getMax();
		Log.d("paquet", tag.concat(getClass().getSimpleName()) + ">>>当前页码:" + paging.getPage() + "范围：（"
				+ (min == null ? "0" : TimeUtils.getTime(min.getNumber() * 1000L)) + ","
				+ (max == null ? "MAX" : TimeUtils.getTime(max.getNumber() * 1000L)) + ")>>>" + paging.getPageSize());
	}

	/**
	 * 返回true表示从本地读取到了较新的数据并加入缓存头部。
	 */
	public synchronized boolean readUpPageFromLocal() {
		Paging<S> upPaging = paging.getUpPaging();
		upPaging.setPageSize(8);
		List<T> list = dropTrailingDivider(readLocalItems(upPaging));
		// Null fails the first test but addItemsToCacheHead returns false for null; an empty list
		// fails the first test, so only a non-empty page is added and returns true.
		return (list == null || list.size() != 0) && addItemsToCacheHead(list);
	}

	/**
	 * 返回true表示从本地读取到了较旧的数据并加入缓存尾部。
	 */
	public synchronized boolean readDownPageFromLocal() {
		Paging<S> downPaging = paging.getDownPaging();
		downPaging.setPageSize(8);
		List<T> list = dropTrailingDivider(readLocalItems(downPaging));
		// Same rule as readUpPageFromLocal, with the page appended after the current items.
		return (list == null || list.size() != 0) && addItemsToCacheTail(list);
	}

	/**
	 * 从本地缓存读取分页数据，读取到数据时通知缓存变化。
	 */
	public List<T> readLocalItems(Paging<S> paging) {
		// Observers are told as soon as local items are read, even when the caller does not put
		// them into the cache.
		List<T> list = getCache().read(paging);
		if (list != null && list.size() > 0) {
			cacheChanged();
		}
		return list;
	}

	@Override
	public void clearCache() {
		if (paging != null) {
			// The range is reset before the cache is cleared, so the next reads start without old
			// bounds.
			paging.reset();
		}
		super.clearCache();
	}

	/**
	 * 先扩大{@link #unCachePaging}的范围，再调用父类的onItemUpdate。
	 */
	protected void onUnCahcePagingItemUpdate(List<T> items) {
		if (items != null) {
			// Widens only unCachePaging, then calls the super onItemUpdate directly, bypassing
			// this class's override, so paging keeps its range.
			unCachePaging.setMin(min(unCachePaging.getMin(), getMin(items)));
			unCachePaging.setMax(max(unCachePaging.getMax(), getMax(items)));
		}
		super.onItemUpdate(items);
	}

	/**
	 * 分页读取元素，该数据<b>不会</b>加入缓存；没有数据时返回null。
	 *
	 * @param first 为true时重置{@link #unCachePaging}并将页大小设为50。
	 */
	@Deprecated
	public List<T> readDownPageFromLocalWithoutCache(boolean first) {
		if (first) {
			// The first call starts the range over with pages of 50; later calls go on from where
			// the last page ended.
			unCachePaging.reset();
			unCachePaging.setPageSize(50);
		}
		List<T> items = dropTrailingDivider(readLocalItems(unCachePaging.getDownPaging()));
		// An empty page becomes null for the caller; a null page is passed on as it is.
		if (items == null || items.size() != 0) {
			onUnCahcePagingItemUpdate(items);
		} else {
			items = null;
		}
		return items;
	}

	/**
	 * 打开时立即加载并按过期时间定时更新，关闭时取消下一次更新。
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
		// Turning it on loads at once and schedules the next run; turning it off only removes the
		// pending run.
		if (this.autoUpdate) {
			postForceUpdate(null, null, null);
		} else {
			cancelLastNextUpdateEvent();
		}
	}

	/**
	 * 自动更新调度到期时执行。
	 */
	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			postAutoUpdate();
		}
	};

	private void cancelLastNextUpdateEvent() {
		// Removes only this controller's pending runnable from the controller manager.
		getControllerManager().removeCallbacks(this, updateRunnable);
	}

	private void setNextUpdateEvent() {
		// The delay comes from the current overdue value; the event is posted with that delay and
		// then executeActions is called.
		long mills = getCurrentOverdueValue(CloudApplication.getInstance().getApplicationContext());
		setUpdateEventInvalidate();
		getControllerManager().postDelayed(this, updateRunnable, mills);
		getControllerManager().executeActions();
	}

	private void postAutoUpdate() {
		// Every check must hold; when one fails, nothing is loaded and no next run is posted. When
		// they pass, the next run is posted before the load starts.
		if (isControllerValid() && autoUpdate && isTimeOut(CloudApplication.getInstance().getApplicationContext())) {
			setNextUpdateEvent();
			executeDataLoadingTask(GET_UP_PAGING_ITEMS_FROM_SERVER, null, null, null, paging.getUpPaging(), null);
		}
	}

	private void postForceUpdate(Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// Cancelling before posting keeps at most one update runnable pending.
		cancelLastNextUpdateEvent();
		setNextUpdateEvent();
		executeDataLoadingTask(GET_UP_PAGING_ITEMS_FROM_SERVER, progress, refreshView, taskHost, paging.getUpPaging(), null);
	}

	@Override
	public synchronized boolean getNewItemsFromServer(Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// Returns true even when a task is already running and nothing new starts.
		postForceUpdate(progress, refreshView, taskHost);
		return true;
	}

	/**
	 * 本地有更旧的数据时直接读入，否则向服务器请求。
	 */
	public void getDownPageItemsFromServer(Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// Older items are served from local storage first; the server is asked only when local
		// storage has none left. When served locally, the refresh view is closed and taskHost gets
		// code 0 with an empty BaseResult, as if a task had finished.
		if (!readDownPageFromLocal()) {
			executeDataLoadingTask(GET_DOWN_PAGING_ITEMS_FROM_SERVER, progress, refreshView, taskHost, paging.getDownPaging(), null);
		} else {
			if (refreshView != null) {
				refreshView.setRefreshCompletedWhenRefreshOver();
			}
			if (taskHost != null) {
				taskHost.onPostExecute(0, new BaseResult());
			}
		}
	}

	/**
	 * 任务未在执行时创建并执行数据加载任务；否则只结束刷新控件的刷新状态。
	 *
	 * @return 始终返回true。
	 */
	protected synchronized boolean executeDataLoadingTask(int type, Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost,
			Paging<S> paging, T bean) {
		// A new task starts only when the current one counts as not executing; otherwise the
		// request is dropped and only the pull animation is ended.
		if (NetUtil.isTaskUnExecution(mBaseGetControllerDataTask)) {
			// The chosen page and direction are passed to the subclass as the task's arguments.
			mBaseGetControllerDataTask = createGetDataTask(paging, type);
			mBaseGetControllerDataTask.setProgress(progress);
			mBaseGetControllerDataTask.setRefreshView(refreshView);
			mBaseGetControllerDataTask.setPriorityHost(taskHost);
			// From Honeycomb on, tasks run on this controller's pool of 8 threads instead of the
			// default executor.
			if (Utils.hasHoneycomb()) {
				mBaseGetControllerDataTask.executeOnExecutor(LIMITED_TASK_EXECUTOR);
			} else {
				mBaseGetControllerDataTask.execute();
			}
		} else if (refreshView != null) {
			refreshView.setRefreshCompletedWhenRefreshOver();
		}
		return true;
	}

	/**
	 * 同步改动写入内存后，按加载方向把本地较新或较旧的一页读入缓存。
	 */
	@Override
	public synchronized void syncCallInPostExecute(String tag, SparseArray<T> currentArray, int currentState) {
		super.syncCallInPostExecute(tag, currentArray, currentState);
		// Nothing more happens when the module is not set up or the sync brought no items.
		if (!isModuleInited() || currentArray == null || currentArray.size() <= 0) {
			return;
		}
		// After a newer-items load the newer local page is read into the head, and after an
		// older-items load the older page is read into the tail; an empty read is only logged.
		if (currentState == GET_UP_PAGING_ITEMS_FROM_SERVER && !readUpPageFromLocal()) {
			Log.w(getClass().getSimpleName(), "--->The current data is the latest!");
		} else if (currentState == GET_DOWN_PAGING_ITEMS_FROM_SERVER && !readDownPageFromLocal()) {
			Log.w(getClass().getSimpleName(), "--->The current data is the oldest!");
		}
	}

	/**
	 * 由子类来实现从一个条目中获取到排序属性的抽象方法。
	 */
	protected abstract S getStepable(T t);

	public S min(S old, S news) {
		// A null old value takes the new one, and on a tie the new one wins; min(null, x) gives x.
		return old == null || old.compareTo(news) >= 0 ? news : old;
	}

	public S max(S old, S news) {
		return old == null || old.compareTo(news) <= 0 ? news : old;
	}

	/**
	 * An empty list gives null; the list itself must not be null.
	 */
	public S getMin(List<T> list) {
		S min = null;
		for (T t : list) {
			min = min(min, getStepable(t));
		}
		return min;
	}

	public S getMax(List<T> list) {
		S max = null;
		for (T t : list) {
			max = max(max, getStepable(t));
		}
		return max;
	}

	@Override
	protected void onItemUpdate(List<T> items) {
		if (items != null) {
			// Widens paging to cover every item added, without ever shrinking it.
			paging.setMin(min(paging.getMin(), getMin(items)));
			paging.setMax(max(paging.getMax(), getMax(items)));
		}
		super.onItemUpdate(items);
	}
}
