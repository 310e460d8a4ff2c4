/*
 * Keeps per-key lists of database objects in a memory map cache. It starts background tasks that
 * fetch new data, and it passes every list change to the cache's asynchronous flush or delete.
 * getNewItemsFromServer builds a fresh task from the subclass factory only when three checks pass:
 * the previous task is not running, the network check succeeds and the controller is valid. It
 * runs that task on a shared pool of eight threads. Inserts at the head or tail and removals each
 * go through onItemUpdate or onItemDelete, which call cacheChanged before persisting. Detaching
 * cancels a running fetch, clears the cache and swaps in a new thread pool.
 */
package com.sellarel.cloud.base.controller;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.util.Utils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.Args;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.cache.AbstractMemoryMapCache;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <font color=#FF0000>控制器--Server(异步)--->Cache(异步)--->Controller--->Adapter</font><br>
 * 基于TaskCache的Controller
 *
 * @param <K>:主键类型
 * @param <T>:缓存对象类型
 * @param <C>:缓存Cache类型
 */
@SuppressWarnings("unused")
public abstract class AbstractUseTaskMapCacheController<K, T extends BaseDatabaseObject, C extends AbstractMemoryMapCache<K, T>> extends AbstractController<C> {

    /**
     * 最后一次更新时间
     */
    protected Date mLastUseTaskTime;

    /**
     * 获取数据Task
     */
    protected BaseGetControllerDataTask<T> mBaseGetControllerDataTask;


    /**
     * 限定一组Task
     */
    protected ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(8);


    @Override
    protected void onAccountChanged(Account newAccount) {
        super.onAccountChanged(newAccount);
        // Passes the new account on to the cache after the base class has handled the change.
        getCache().setAccountAttached(newAccount);
    }

    /**
     * 计算时间 <font color=#FF0000>UI线程</font>
     */
    protected void computeTime() {
        // After the first call the same Date object is reused and only its time is changed, so a
        // reference already returned by getLastUseTaskTime also moves forward.
        if (mLastUseTaskTime == null) {
            mLastUseTaskTime = new Date();
        } else {
            mLastUseTaskTime.setTime(System.currentTimeMillis());
        }
    }

    /**
     * 获取最近一次执行更新时间
     *
     * @return Date
     */
    public Date getLastUseTaskTime() {
        return mLastUseTaskTime;
    }

    /**
     * 获取最新的缓存数据
     */
    @SuppressLint("NewApi")
    public synchronized boolean getNewItemsFromServer(Progress progress, PullToRefreshBase<?> pullToRefreshBase, TaskHost priorityHost) {

        boolean isExec = false;

        // 检查上一次的执行任务是否结束,及权限状态是否有效
        if (isTaskCanExec(mBaseGetControllerDataTask)) {
            // A new task is created on each accepted call because an AsyncTask instance can be
            // executed only once; the old reference is simply replaced.
            mBaseGetControllerDataTask = createGetDataTask();
            mBaseGetControllerDataTask.setProgress(progress);
            mBaseGetControllerDataTask.setRefreshView(pullToRefreshBase);
            mBaseGetControllerDataTask.setPriorityHost(priorityHost);

            // 开始下载
            if (Utils.hasHoneycomb()) {
                // The shared fixed pool lets up to eight tasks run in parallel, unlike plain
                // execute(), which on newer platforms runs tasks one after another.
                mBaseGetControllerDataTask.executeOnExecutor(LIMITED_TASK_EXECUTOR);
            } else {
                mBaseGetControllerDataTask.execute();
            }

            isExec = true;
        } else {
            // 没有找到可执行任务,进而停止下拉刷新的任务。
            if (pullToRefreshBase != null)
                pullToRefreshBase.setRefreshCompletedWhenRefreshOver();
        }
        // False means nothing was started; any refresh view passed in has already been told to
        // complete.
        return isExec;
    }

    /**
     * 检查任务是否不在运行中(任务为空或状态不是RUNNING)
     *
     * @param mTask
     */
    protected final boolean isTaskRunning(BaseTask mTask) {
        // A null task, or one that is PENDING or FINISHED, counts as not running here, so a new
        // task may start.
        return mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING;
    }

    /**
     * 检查任务是否可以启动
     *
     * @param mTask
     */
    protected boolean isTaskCanExec(BaseTask mTask) {
        // All three conditions must hold; NetUtil decides the second one.
        return isTaskRunning(mTask) && NetUtil.isTaskUnExecution(mTask) && isControllerValid();
    }

    /**
     * 如果数据是真实数据不是伪造数据
     *
     * @param data
     */
    protected boolean isItemRealData(T data) {
        // Only null is rejected; every non-null item counts as real unless a subclass overrides
        // this.
        Args.notNull(data, "item");
        return true;
    }

    /**
     * 初次装载磁盘数据
     */
    @SuppressWarnings("unchecked")
    protected boolean firstReadLocalData(K SID) {
        // Stored data for SID is placed at index 0; a null or empty read returns false without any
        // notification.
        return addItemsToCacheHead(SID, getCache().read(SID));
    }

    /**
     * 把前端数据加入到缓存前端
     */
    public boolean addItemsToCacheHead(K SID, List<T> items) {
        return addItemsToCache(SID, 0, items);
    }

    /**
     * 把后端数据加入到缓存后端
     *
     * @param items
     */
    public boolean addItemsToCacheTail(K SID, List<T> items) {
        // Using the current size appends: with 5 items already present, the new items start at
        // index 5.
        return addItemsToCache(SID, getCache().size(SID), items);
    }

    /**
     * 把数据有序的加入到缓存中
     *
     * @param SID
     * @param index
     * @param items
     * @return
     */
    protected boolean addItemsToCache(K SID, int index, List<T> items) {
        if (items == null || items.size() == 0)
            return false;

        // addAll shifts existing items to the right, so with index 0 and 3 new items the old first
        // item moves to index 3; the whole inserted list is then flushed in a single call.
        getCache().get(SID).addAll(index, items);
        onItemUpdate(items);
        return true;
    }

    /**
     * 从缓存池中移除关于ID的内容<font color=#00ff00>无优化</font>
     */
    @SuppressWarnings("unchecked")
    public void removeItemInCache(K SID, int index) {
        // Valid indices run from 0 to size minus 1. The removed element is handed on so it is also
        // deleted asynchronously.
        Args.check(index >= 0 && index < getCache().size(SID), "index 范围越界");
        T data = getCache().get(SID).remove(index);
        onItemDelete(data);
    }

    /**
     * 从缓存中进行移除
     */
    @SuppressWarnings("unchecked")
    public void removeItemInCache(K SID, T data) {
        Args.notNull(data, "item");
        getCache().remove(SID, data);
        onItemDelete(data);
    }

    /**
     * 清空缓存
     */
    @Override
    public void clearCache() {

        // 停止当前缓存请求
        if (mBaseGetControllerDataTask != null && mBaseGetControllerDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Cancels with interruption allowed before the base class clears the data.
            mBaseGetControllerDataTask.cancel(true);
        }

        super.clearCache();
    }

    /**
     * 缓存更新时
     */
    protected void onItemUpdate(T data) {
        // Listeners are signalled first, then the item is persisted asynchronously.
        cacheChanged();
        asyncFlushCacheItem(data);
    }

    /**
     * 缓存更新时
     */
    protected void onItemUpdate(List<T> databaseObject) {
        cacheChanged();
        asyncFlushCacheItem(databaseObject);
    }

    /**
     * 缓存删除时
     */
    protected void onItemDelete(T data) {
        cacheChanged();
        asyncDeleteCacheItem(data);
    }

    /**
     * 缓存删除时
     *
     * @param databaseList
     */
    protected void onItemDelete(List<T> databaseList) {
        cacheChanged();
        asyncDeleteCacheItem(databaseList);
    }

    /**
     * 缓存更新处理
     */
    public void asyncFlushCacheItem(T data) {
        getCache().asyncFlush(data);
    }

    /**
     * 装载缓存项目
     */
    public void asyncFlushCacheItem(List<T> pullToRefreshListView) {

        // A null list is rejected before it reaches the cache.
        Args.notNull(pullToRefreshListView, "pullToRefreshListView");
        getCache().asyncFlush(pullToRefreshListView);
    }

    /**
     * 删除对象
     */
    public void asyncDeleteCacheItem(T data) {
        Args.notNull(data, "item");
        getCache().asyncDelete(data);
    }

    /**
     * 删除对象
     *
     * @param databaseObject
     */
    public void asyncDeleteCacheItem(List<T> databaseObject) {
        Args.notNull(databaseObject, "pullToRefreshListView");
        getCache().asyncDelete(databaseObject);
    }

    /**
     * 这个Controller已经丧命了,默认实现是清空缓存
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        clearCache();
        // shutdown refuses new work but lets queued tasks finish. A fresh pool is then created, so
        // the controller can still start tasks if it is used again.
        LIMITED_TASK_EXECUTOR.shutdown();
        LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(8);
    }

    /**
     * 创建DownloadTask模板方法，每一个子类必须实现自己的DownloadTask
     *
     * @return BaseGetControllerDataTask<T>
     */
    protected abstract BaseGetControllerDataTask<T> createGetDataTask(Object... obj);

    @Override
    public C getCache() {
        return super.getCache();
    }
}
