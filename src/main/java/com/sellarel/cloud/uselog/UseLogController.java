/*
 * Pages through use logs stored on the device, ordered by time. getStepable turns each log's time
 * into its LongStepable position, and the cache is a UseLogCache that is created on first use.
 * There is no remote fetch task, so entries come only from local reads.
 */
package com.sellarel.cloud.uselog;

import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.framework.data.navigation.LongStepable;

/**
 * 使用日志的分页控制器：日志只在本地生成（测量表的触发器），按时间向上、向下一页页读入缓存。
 */
public class UseLogController extends AbstractUsePagingTaskCacheController<UseLog, LongStepable, UseLogCache> {

    @Override
    protected UseLogCache createCache() {
        return new UseLogCache();
    }

    @Override
    protected LongStepable getStepable(UseLog useLog) {
        return new LongStepable(useLog.getTime());
    }

    /**
     * 服务器上没有使用日志，没有获取任务。
     */
    @Override
    protected BaseGetControllerDataTask<UseLog> createGetDataTask(Object... obj) {
        // Returns null because these logs have no remote source to fetch from.
        return null;
    }

    /**
     * 清空分页与缓存，重新读入最新的一页。
     */
    public void resetPage() {
        // The order matters: paging and cache are reset before the local read, so the newest page
        // lands in an empty cache, and observers are then notified once.
        paging.reset();
        getCache().clear();
        readDownPageFromLocal();
        cacheChanged();
    }
}
