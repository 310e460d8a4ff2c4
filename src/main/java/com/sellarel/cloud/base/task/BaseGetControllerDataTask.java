/*
 * doInBackground runs the subclass read and, on success, passes newItems to the host on the
 * background thread. onPostExecute first ends the refresh view's refresh whatever the result, then
 * calls the host's cache callback on success, and only then does the base post-execute handling.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 控制器获取数据的任务：子类在{@link #readDataInBackground(Void...)}中请求服务器并把解析结果放入newItems。
 * 请求成功（错误码0）时，newItems在后台线程交给{@link ProcessNewItemsTaskHost#onBackgroundDBChanged(List)}，
 * 在主线程、宿主收到结果之前交给{@link ProcessNewItemsTaskHost#onPostExecuteCacheChanged(List)}。
 */
public abstract class BaseGetControllerDataTask<T extends BaseDatabaseObject> extends BaseCloudTask {

	/**
	 * If a subclass never assigns it, the host callbacks receive null.
	 */
	protected List<T> newItems;

	private PullToRefreshBase<?> refreshView;

	private ProcessNewItemsTaskHost<T> processNewItemsTaskHost;

	public BaseGetControllerDataTask() {
		super(0);
	}

	/**
	 * 任务结束时完成该控件的刷新状态
	 */
	public void setRefreshView(PullToRefreshBase<?> refreshView) {
		this.refreshView = refreshView;
	}

	public void setProcessNewItemsTaskHost(ProcessNewItemsTaskHost<T> processNewItemsTaskHost) {
		this.processNewItemsTaskHost = processNewItemsTaskHost;
	}

	protected abstract BaseResult readDataInBackground(Void... params);

	@Override
	protected BaseResult doInBackground(Void... params) {
		BaseResult result = readDataInBackground(params);
		// The host is optional; without one, only the result is returned.
		if (result.getErrorCode() == 0 && processNewItemsTaskHost != null) {
			processNewItemsTaskHost.onBackgroundDBChanged(newItems);
		}
		return result;
	}

	@Override
	protected void onPostExecute(BaseResult result) {
		if (refreshView != null) {
			// The refresh ends on failure as well, so the control never stays in the refreshing
			// state.
			refreshView.setRefreshCompletedWhenRefreshOver();
		}
		if (result.getErrorCode() == 0 && processNewItemsTaskHost != null) {
			processNewItemsTaskHost.onPostExecuteCacheChanged(newItems);
		}
		super.onPostExecute(result);
	}
}
