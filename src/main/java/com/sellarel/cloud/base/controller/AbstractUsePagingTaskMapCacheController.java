/*
 * Keeps a paging window over a map-backed item cache and fills it from local storage and the
 * server. Each item's step key widens the window's min and max. Up reads fetch newer items and
 * down reads fetch older ones, eight at a time, and a trailing divider is dropped before items go
 * to the cache head or tail. Server loads go through one data task at a time, and when a load
 * finishes, callInPostExecute reads the matching page from local storage. Auto-update posts a
 * delayed runnable through the controller manager, and each run schedules the next only when it
 * has timed out.
 */
package com.sellarel.cloud.base.controller;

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
import com.sellarel.mcloud.cache.AbstractPagingMapCache;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 分页缓存控制器，通过{@link #getStepable(BasePagingContent)}获取条目的排序属性，维护分页范围。<br>
 * 读取本地数据时，末尾的分隔条目（{@link BasePagingContent#isDivider()}）会被移除。
 */
public abstract class AbstractUsePagingTaskMapCacheController<K, T extends BasePagingContent<K>, S extends Stepable<S>, C extends AbstractPagingMapCache<K, T, S>> extends
		AbstractBaseIdUseTaskMapCacheController<K, T, C> {

	/**
	 * 上拉刷新，获取更多最新的数据。
	 */
	protected static final int GET_UP_PAGING_ITEMS_FROM_SERVER = 1;

	/**
	 * 下拉刷新，获取更多历史的数据。
	 */
	protected static final int GET_DOWN_PAGING_ITEMS_FROM_SERVER = 2;

	/**
	 * Shared window for cached items: onItemUpdate widens its bounds, clearCache resets it, and
	 * the up and down pagings are derived from it.
	 */
	protected Paging<S> paging = new Paging<S>();

	/**
	 * Separate window for reads that skip the cache, so those reads never change the shared
	 * window.
	 */
	@Deprecated
	protected Paging<S> unCachePaging = new Paging<S>();

	/**
	 * Off by default; while false, postAutoUpdate does nothing, which ends the scheduled chain.
	 */
	private boolean autoUpdate = false;

	@Override
	protected boolean firstReadLocalData(K k) {
		// Reads with a fresh Paging rather than the shared window, so the first load does not
		// depend on bounds left from earlier loads.
		List<T> list = readLocalItems(k, new Paging<S>());

		if (list != null && list.size() > 0) {
			// Only the last element is checked, so a divider elsewhere in the list is kept.
			int size = list.size() - 1;
			T t = list.get(size);
			if (t.isDivider()) {
				list.remove(size);
			}
		}
		return addItemsToCacheHead(k, list);
	}

	protected void devPrintPage(String tag, Paging<S> paging) {
		// These casts require S to be a LongStepable; step numbers are treated as seconds and
		// multiplied by 1000 for TimeUtils.
		LongStepable min = (LongStepable) paging.getMin();
		LongStepable max = (LongStepable) paging.getMax();
		tag = tag.concat(getClass().getSimpleName());
		if (min == null && max == null) {
			Log.d("paquet", tag + ">>>当前页码:" + paging.getPage() + "范围：（0,MAX)>>>" + paging.getPageSize());
		} else if (min == null && max != null) {
			Log.d("paquet", tag + ">>>当前页码:" + paging.getPage() + "范围：（0," + TimeUtils.getTime(max.getNumber() * 1000L) + ")>>>"
					+ paging.getPageSize());
		} else if (min != null && max == null) {
			Log.d("paquet", tag + ">>>当前页码:" + paging.getPage() + "范围：（" + TimeUtils.getTime(min.getNumber() * 1000L) + ",MAX)>>>"
					+ paging.getPageSize());
		} else {
			Log.d("paquet", tag + ">>>当前页码:" + paging.getPage() + "范围：（" + TimeUtils.getTime(min.getNumber() * 1000L) + ","
					+ TimeUtils.getTime(max.getNumber() * 1000L) + ")>>>" + paging.getPageSize());
		}

	}

	/**
	 * 返回true表示从本地读取到了数据并加入缓存头部。
	 */
	public synchronized boolean readUpPageFromLocal(K data) {

		final Paging<S> upPaging = paging.getUpPaging();

		// The page size is set to 8 on the derived up paging on every call.
		upPaging.setPageSize(8);

		List<T> list = readLocalItems(data, upPaging);

		if (list != null && list.size() > 0) {
			int size = list.size() - 1;
			T t = list.get(size);
			if (t.isDivider()) {
				list.remove(size);
			}
		}

		// An empty list returns false and leaves the cache alone, while a null list still goes to
		// addItemsToCacheHead; for example a list holding only a divider is empty after removal,
		// so this returns false.
		return (list == null || list.size() != 0) && addItemsToCacheHead(data, list);
	}

	/**
	 * 返回true表示从本地读取到了数据并加入缓存尾部。
	 */
	public synchronized boolean readDownPageFromLocal(K data) {

		final Paging<S> downPaging = paging.getDownPaging();

		downPaging.setPageSize(8);

		List<T> list = readLocalItems(data, downPaging);

		if (list != null && list.size() > 0) {
			int size = list.size() - 1;
			T t = list.get(size);
			if (t.isDivider()) {
				list.remove(size);
			}
		}
		// Same rule as the up read, but items are appended to the cache tail.
		return (list == null || list.size() != 0) && addItemsToCacheTail(data, list);
	}

	/**
	 * 返回true表示从本地读取到了数据并加入缓存尾部。
	 * 
	 * @param paging
	 *            查询的条件对象
	 */
	protected boolean readDownPagePrevious(K data, Paging<S> paging) {

		// Uses the caller's paging exactly as given, with no page size forced and no lock taken,
		// unlike readDownPageFromLocal.
		List<T> list = readLocalItems(data, paging);

		if (list != null && list.size() > 0) {
			int size = list.size() - 1;
			T t = list.get(size);
			if (t.isDivider()) {
				list.remove(size);
			}
		}
		return (list == null || list.size() != 0) && addItemsToCacheTail(data, list);
	}

	/**
	 * 从本地缓存读取分页数据，读取到数据时通知缓存变化。
	 */
	public List<T> readLocalItems(K data, Paging<S> paging) {
		List<T> list = getCache().read(data, paging);
		if (list == null || list.size() <= 0) {

		} else {
			// cacheChanged fires only when the read returned at least one item.
			cacheChanged();
		}
		return list;
	}

	@Override
	public void clearCache() {
		// The window is reset before the parent clears items, so later reads are not bounded by
		// items that are gone.
		if (paging != null) {
			paging.reset();
		}
		super.clearCache();
	}

	/**
	 * 该方法先更新{@link #unCachePaging}，然后调用父类的onItemUpdate。
	 * 
	 * @param items
	 */
	protected void onUnCahcePagingItemUpdate(List<T> items) {
		if (items != null) {
			// Only unCachePaging is widened, and the parent onItemUpdate is called directly so the
			// shared paging stays untouched.
			unCachePaging.setMin(min(unCachePaging.getMin(), getMin(items)));
			unCachePaging.setMax(max(unCachePaging.getMax(), getMax(items)));
		}
		super.onItemUpdate(items);
	}

	/**
	 * 该方法先更新{@link #unCachePaging}，然后调用父类的onItemUpdate。
	 * 
	 * @param content
	 */
	@Deprecated
	protected void onUnCahcePagingItemUpdate(T content) {
		if (content != null) {
			unCachePaging.setMin(min(unCachePaging.getMin(), getStepable(content)));
			unCachePaging.setMax(max(unCachePaging.getMax(), getStepable(content)));
		}

		super.onItemUpdate(content);
	}

	/**
	 * 翻页读取元素。<br>
	 * 该数据<b>不会</b>加入缓存。
	 */
	@Deprecated
	public List<T> readUpPageFromLocalWithoutCache(K k) {
		// The returned items are not added to the cache, though readLocalItems still calls
		// cacheChanged when it finds some.
		List<T> items = readLocalItems(k, unCachePaging.getUpPaging());
		if (items != null && items.size() > 0) {
			int size = items.size() - 1;
			T t = items.get(size);
			if (t.isDivider()) {
				items.remove(size);
			}
		}

		if (items == null || items.size() != 0) {
			onUnCahcePagingItemUpdate(items);
		} else {
			// An empty result, including one whose only item was a removed divider, is returned as
			// null.
			items = null;
		}
		return items;
	}

	/**
	 * 分页读取元素。<br>
	 * 该数据<b>不会</b>加入缓存。
	 * 
	 * @param k
	 * @param first
	 *            为true时重置{@link #unCachePaging}并将页大小设为50。
	 */
	@Deprecated
	public List<T> readDownPageFromLocalWithoutCache(K k, boolean first) {
		// When first is true, reading restarts from a reset window with 50 items per page.
		if (first) {
			unCachePaging.reset();
			unCachePaging.setPageSize(50);
		}

		List<T> items = readLocalItems(k, unCachePaging.getDownPaging());

		if (items != null && items.size() > 0) {
			int size = items.size() - 1;
			T t = items.get(size);
			if (t.isDivider()) {
				items.remove(size);
			}
		}

		if (items == null || items.size() != 0) {
			onUnCahcePagingItemUpdate(items);
		} else {
			items = null;
		}
		return items;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
		// Turning on starts a server load at once and schedules the next one; turning off only
		// removes the pending runnable, and a task already running goes on.
		if (this.autoUpdate) {
			postForceUpdate(null, null, null);
		} else {
			cancelLastNextUpdateEvent();
		}
	}

	protected boolean isAutoUpdate() {
		return autoUpdate;
	}

	private boolean isTimeout() {
		return isTimeOut(CloudApplication.getInstance().getApplicationContext());
	}

	/**
	 * 自动更新调度到期时执行。
	 */
	private Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			// Inside the anonymous Runnable, getClass() names the anonymous class, not the
			// controller.
			Log.w(getClass().getSimpleName(), "overdue:updateRunnable is running." + getClass().getSimpleName());
			// postAutoUpdate decides whether another run is scheduled.
			postAutoUpdate(null, null, null);
		}
	};

	/**
	 * 取消上次的更新事件调度。
	 */
	private void cancelLastNextUpdateEvent() {
		// Removal is keyed by this controller and the one updateRunnable instance, so other
		// controllers' events stay.
		getControllerManager().removeCallbacks(AbstractUsePagingTaskMapCacheController.this, updateRunnable);
	}

	/**
	 * 设置下一次自动更新的调度。
	 */
	private void setNextUpdateEvent() {
		// The delay comes from getCurrentOverdueValue, and setUpdateEventInvalidate runs before
		// the post.
		long mills = getCurrentOverdueValue(CloudApplication.getInstance().getApplicationContext());
		setUpdateEventInvalidate();
		getControllerManager().postDelayed(AbstractUsePagingTaskMapCacheController.this, updateRunnable, mills);
		getControllerManager().executeActions();
	}

	protected void postAutoUpdate(Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// If the controller is invalid, auto-update is off, or the timeout has not passed, nothing
		// is rescheduled and the chain stops.
		if (!isControllerValid()) {

		} else if (!isAutoUpdate()) {

		} else if (isTimeout()) {
			setNextUpdateEvent();
			executeDataLoadingTask(GET_UP_PAGING_ITEMS_FROM_SERVER, progress, refreshView, taskHost, paging.getUpPaging(), null);
			Log.d(getClass().getSimpleName(), "#executeDataLoadingTask is running.[" + GET_UP_PAGING_ITEMS_FROM_SERVER + "] auto update." + ">>>"
					+ paging.hashCode());
		}
	}

	/**
	 * 
	 * @param taskHost
	 *            用于执行结果回调后，更新表层UI。
	 */
	public void autoUpdates(TaskHost taskHost) {
		executeDataLoadingTask(GET_UP_PAGING_ITEMS_FROM_SERVER, null, null, taskHost, paging.getUpPaging(), null);
	}

	private void postForceUpdate(Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// Cancelling first keeps at most one pending runnable for this controller.
		cancelLastNextUpdateEvent();
		setNextUpdateEvent();
		executeDataLoadingTask(GET_UP_PAGING_ITEMS_FROM_SERVER, progress, refreshView, taskHost, paging.getUpPaging(), null);
	}

	@Override
	public synchronized boolean getNewItemsFromServer(Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// Always returns true, even when a task is already running and no new load starts.
		postForceUpdate(progress, refreshView, taskHost);
		return true;
	}

	public void getDownPageItemsFromServer(K data, Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost) {
		// Local storage is tried first, and the server is asked only when it yields nothing.
		boolean local = readDownPageFromLocal(data);
		if (!local) {
			executeDataLoadingTask(GET_DOWN_PAGING_ITEMS_FROM_SERVER, progress, refreshView, taskHost, paging.getDownPaging(), null);
		} else {
			// Both refreshView and taskHost are used here without a check, so they must be
			// non-null when local data is found; the host gets code 0 with an empty BaseResult.
			refreshView.setRefreshCompletedWhenRefreshOver();
			taskHost.onPostExecute(0, new BaseResult());
		}
	}

	/**
	 * 任务未在执行时创建并执行数据加载任务；否则只结束刷新控件的刷新状态。
	 * 
	 * @param type
	 * @param progress
	 * @param refreshView
	 * @param taskHost
	 * @param paging
	 * @param bean
	 * @return 始终返回true。
	 */
	protected synchronized boolean executeDataLoadingTask(int type, Progress progress, PullToRefreshBase<?> refreshView, TaskHost taskHost, Paging<S> paging,
			T bean) {
		// If the previous task is still executing, this request starts nothing and only ends the
		// refresh view's refreshing state.
		boolean newTaskIfInvalid = NetUtil.isTaskUnExecution(mBaseGetControllerDataTask);

		if (newTaskIfInvalid) {
			mBaseGetControllerDataTask = createGetDataTask(paging, type);
			mBaseGetControllerDataTask.setProgress(progress);
			mBaseGetControllerDataTask.setRefreshView(refreshView);
			mBaseGetControllerDataTask.setPriorityHost(taskHost);
			// On Honeycomb and later the task runs on LIMITED_TASK_EXECUTOR; otherwise plain
			// execute is used.
			if (Utils.hasHoneycomb()) {
				mBaseGetControllerDataTask.executeOnExecutor(LIMITED_TASK_EXECUTOR);
			} else {
				mBaseGetControllerDataTask.execute();
			}
		} else {
			if (refreshView != null) {
				refreshView.setRefreshCompletedWhenRefreshOver();
			}
		}

		return true;
	}

	@Override
	protected void callInPostExecute(K k, String response, int type) {
		switch (type) {
		case GET_UP_PAGING_ITEMS_FROM_SERVER:
			// Once the server task is done, the new page is read from local storage into the
			// cache; types other than up and down do nothing.
			boolean local = readUpPageFromLocal(k);
			if (!local) {
				Log.w(getClass().getSimpleName(), "--->The current data is the latest!");
			}
			break;
		case GET_DOWN_PAGING_ITEMS_FROM_SERVER:
			if (!readDownPageFromLocal(k)) {
				Log.w(getClass().getSimpleName(), "--->The current data is the oldest!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 由子类来实现从一个条目中获取到排序属性的抽象方法。
	 * 
	 * @param t
	 * @return
	 */
	protected abstract S getStepable(T t);

	public S min(S old, S news) {
		S result = null;
		if (old == null) {
			result = news;
		} else {
			// On a tie news is returned; for example old 5 and news 3 give 3.
			result = old.compareTo(news) >= 0 ? news : old;
		}
		return result;
	}

	public S max(S old, S news) {
		S result = null;
		if (old == null) {
			result = news;
		} else {
			// For example old 3 and news 7 give 7, and on a tie news wins.
			result = old.compareTo(news) <= 0 ? news : old;
		}
		return result;
	}

	public S getMin(List<T> list) {
		S min = null;
		if (list != null && list.size() > 0) {
			for (T t : list) {
				// Folds from null; for keys 4, 9, 2 the running minimum goes 4, 4, 2.
				min = min(min, getStepable(t));
			}
		}
		return min;
	}

	public S getMax(List<T> list) {
		S max = null;
		if (list != null && list.size() > 0) {
			for (T t : list) {
				max = max(max, getStepable(t));
			}
		}
		return max;
	}

	public void setPaging(Paging<S> paging) {
		// The given object is stored as is, so up and down reads and onItemUpdate then work on it.
		this.paging = paging;
	}

	public Paging<S> getPaging() {
		return paging;
	}

	@Override
	protected void onItemUpdate(List<T> items) {
		if (items != null) {
			// Bounds only widen here; clearCache is the only place the shared window is narrowed
			// back.
			paging.setMin(min(paging.getMin(), getMin(items)));
			paging.setMax(max(paging.getMax(), getMax(items)));
		}
		super.onItemUpdate(items);
	}

	@Override
	protected void onItemUpdate(T item) {
		if (item != null) {
			paging.setMin(min(paging.getMin(), getStepable(item)));
			paging.setMax(max(paging.getMax(), getStepable(item)));
		}
		super.onItemUpdate(item);
	}

	@Override
	protected boolean isItemRealData(T t) {
		// A divider is never counted as real data, whatever the parent rule says.
		return !t.isDivider() && super.isItemRealData(t);
	}
}
