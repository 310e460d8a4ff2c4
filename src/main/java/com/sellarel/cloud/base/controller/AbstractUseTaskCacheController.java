/*
 * Controls a list cache filled by a background task. getNewItemsFromServer starts that task on an
 * 8-thread pool only when no task is running, the task counts as not executing and the controller
 * is valid. Every change to the cache, whether adding, replacing or removing, goes through
 * onItemUpdate or onItemDelete, which tell observers through cacheChanged and then write the
 * change to disk asynchronously. Detaching cancels the running task, clears the cache and swaps in
 * a new pool.
 */
package com.sellarel.cloud.base.controller;

import android.os.AsyncTask;

import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.util.Utils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.Args;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.cache.AbstractDBObjectListCache;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <font color=#FF0000>控制器--Server(异步)--->Cache(异步)--->Controller--->Adapter</font><br>
 * 基于TaskCache的列表Controller，{@link AbstractUseTaskMapCacheController}的无主键版本
 *
 * @param <T>:缓存对象类型
 * @param <C>:缓存Cache类型
 */
public abstract class AbstractUseTaskCacheController<T extends BaseDatabaseObject, C extends AbstractDBObjectListCache<T>> extends AbstractController<C> {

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
        // The cache follows the account, so items belong to the account that is now active.
        getCache().setAccountAttached(newAccount);
    }

    /**
     * 计算时间 <font color=#FF0000>UI线程</font>
     */
    protected void computeTime() {
        if (mLastUseTaskTime == null) {
            mLastUseTaskTime = new Date();
        } else {
            // The existing Date object is reused rather than replaced.
            mLastUseTaskTime.setTime(System.currentTimeMillis());
        }
    }

    /**
     * 获取最新的缓存数据
     */
    public synchronized boolean getNewItemsFromServer(Progress progress, PullToRefreshBase<?> pullToRefreshBase, TaskHost priorityHost) {
        // The task is created with no arguments; subclasses that need a page pass one through
        // their own call.
        if (isTaskCanExec(mBaseGetControllerDataTask)) {
            mBaseGetControllerDataTask = createGetDataTask();
            mBaseGetControllerDataTask.setProgress(progress);
            mBaseGetControllerDataTask.setRefreshView(pullToRefreshBase);
            mBaseGetControllerDataTask.setPriorityHost(priorityHost);
            // From Honeycomb on, tasks run on the pool of 8 threads instead of the default
            // executor.
            if (Utils.hasHoneycomb()) {
                mBaseGetControllerDataTask.executeOnExecutor(LIMITED_TASK_EXECUTOR);
            } else {
                mBaseGetControllerDataTask.execute();
            }
            // True only when a task was started; otherwise the pull animation is ended and false
            // is returned.
            return true;
        }
        // 没有找到可执行任务,进而停止下拉刷新的任务。
        if (pullToRefreshBase != null)
            pullToRefreshBase.setRefreshCompletedWhenRefreshOver();
        return false;
    }

    /**
     * 检查任务是否不在运行中(任务为空或状态不是RUNNING)
     */
    protected final boolean isTaskRunning(BaseTask mTask) {
        return mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING;
    }

    /**
     * 检查任务是否可以启动
     */
    protected boolean isTaskCanExec(BaseTask mTask) {
        // All three checks must pass: the current task is not RUNNING, it counts as not executing,
        // and the controller is valid.
        return isTaskRunning(mTask) && NetUtil.isTaskUnExecution(mTask) && isControllerValid();
    }

    /**
     * 初次装载磁盘数据
     */
    protected boolean firstReadLocalData() {
        // Reads the whole stored list into the head of the cache; an empty store returns false.
        return addItemsToCacheHead(getCache().read());
    }

    /**
     * 把前端数据加入到缓存前端
     */
    public boolean addItemsToCacheHead(List<T> items) {
        // Index 0 puts the batch in front of the existing items, keeping its own order.
        return addItemsToCache(0, items);
    }

    /**
     * 把后端数据加入到缓存后端
     */
    public boolean addItemsToCacheTail(List<T> items) {
        // Index equal to the size appends after the last item.
        return addItemsToCache(getCache().size(), items);
    }

    /**
     * 把数据有序的加入到缓存中，空列表返回false
     */
    protected boolean addItemsToCache(int index, List<T> items) {
        if (items == null || items.size() == 0)
            return false;

        // Only the new items are passed to onItemUpdate, so only they are flushed to disk.
        getCache().addAll(index, items);
        onItemUpdate(items);
        return true;
    }

    /**
     * 以data替换缓存中的同一对象或同一id的对象（都没有时加入），并写入数据库
     */
    public void updateItemInCache(T data) {
        Args.notNull(data, "item");
        // Looks for the same object first, then for a cached item with the same id; with neither,
        // the item is appended. For example, a changed copy of a cached item with id 5 replaces
        // the item at that index.
        int index = getCache().indexOf(data);
        if (index < 0 && data instanceof BaseIdDatabaseObject && ((BaseIdDatabaseObject<?>) data).getId() != null) {
            T cached = getCache().hitMemoryId(((BaseIdDatabaseObject<?>) data).getId());
            index = cached == null ? -1 : getCache().indexOf(cached);
        }
        if (index < 0) {
            getCache().add(data);
        } else {
            getCache().set(index, data);
        }
        // Observers are told and the one item is written even when it was only appended.
        onItemUpdate(Collections.singletonList(data));
    }

    /**
     * 从缓存中进行移除
     */
    public void removeItemInCache(T data) {
        Args.notNull(data, "item");
        // onItemDelete runs whether or not the item was in the cache.
        getCache().remove(data);
        onItemDelete(data);
    }

    /**
     * 清空缓存，并停止当前缓存请求
     */
    @Override
    public void clearCache() {
        // Only a RUNNING task is cancelled, and cancel(true) may interrupt its thread.
        if (mBaseGetControllerDataTask != null && mBaseGetControllerDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            mBaseGetControllerDataTask.cancel(true);
        }
        super.clearCache();
    }

    /**
     * 缓存更新时
     */
    protected void onItemUpdate(List<T> items) {
        // Observers are told before the items are written to disk.
        cacheChanged();
        asyncFlushCacheItem(items);
    }

    /**
     * 缓存删除时
     */
    protected void onItemDelete(T data) {
        cacheChanged();
        asyncDeleteCacheItem(data);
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
    public void asyncFlushCacheItem(List<T> items) {
        Args.notNull(items, "items");
        getCache().asyncFlush(items);
    }

    /**
     * 删除对象
     */
    public void asyncDeleteCacheItem(T data) {
        Args.notNull(data, "item");
        getCache().asyncDelete(data);
    }

    /**
     * 这个Controller已经丧命了,默认实现是清空缓存
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        clearCache();
        // shutdown lets queued tasks finish but accepts no new ones, so a new pool is created for
        // a controller that is attached again.
        LIMITED_TASK_EXECUTOR.shutdown();
        LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(8);
    }

    /**
     * 创建DownloadTask模板方法，每一个子类必须实现自己的DownloadTask
     */
    protected abstract BaseGetControllerDataTask<T> createGetDataTask(Object... obj);
}
