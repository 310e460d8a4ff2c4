/*
 * Keeps the current account's check-list records in a paged cache keyed by value type, with each
 * record's position taken from its value date in milliseconds. Sync tasks send the cache's pools
 * for action flags 1001 and 1201, which the log labels as add and delete. Deletion marks or
 * removes a record locally, drops it from the in-memory list and then syncs. A separate Rx query
 * reads the newest records straight from the database. When a page is added, records whose measure
 * UID is already cached are dropped first.
 */
package com.sellarel.cloud.archive.controller;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import com.sellarel.cloud.archive.cache.CheckListCache;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskMapCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class CheckListController extends AbstractUsePagingTaskMapCacheController<String, CheckListFactor, LongStepable, CheckListCache> {

    public static final String TAG = "CheckListController";
    /**
     * Upper bound on how many rows loadCheckList returns.
     */
    private static final int RECENT_COUNT = 30;

    @Override
    protected LongStepable getStepable(CheckListFactor enety) {

        // The value date string is parsed back into a Date, and its epoch milliseconds become the
        // paging step.
        Date valueDate = TimeUtils.getDate(enety.getValueDate(), TimeUtils.YYYYMMDD_HHMMSS);

        LongStepable stepable = new LongStepable(valueDate.getTime());
        return stepable;
    }

    @Override
    protected BaseGetControllerDataTask<CheckListFactor> createGetDataTask(Object... args) {

        // args must hold at least two elements; args[1] is an optional Integer step in
        // milliseconds and args[0] is not read here.
        Integer regStepableMillis = args[1] != null ? (Integer) args[1] : null;

        Account ac = AccountProxy.getInstance().getCurrentAccount();
        String accessToken = null;
        // With no current account the sync task receives a null access token.
        if (ac != null) {
            accessToken = ac.getAccessToken();
        }


        // Records flagged 1001 are serialized as the add pool and those flagged 1201 as the delete
        // pool, and both are sent in the same sync.
        String serializePoolAdd = getCache().getSourcePacked(1001);
        String serializePoolRemove = getCache().getSourcePacked(1201);

        Log.d(TAG, "addJson:" + serializePoolAdd + "\ndeleteJson:" + serializePoolRemove);
        BaseGetControllerDataTask<CheckListFactor> task = new SynchronizationCacheTask<CheckListFactor>(null, accessToken, this,
                "check", serializePoolAdd, serializePoolRemove, null, null, regStepableMillis);
        return task;
    }

    @Override
    protected CheckListCache createCache() {
        CheckListCache cache = new CheckListCache();
        // The cache is bound to whichever account is current when it is created.
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    /**
     * 与服务器同步检查单数据。
     */
    public static void testUpLoadCheckList(CheckListModule module) {
        // Starts a sync with a host that ignores the result.
        CheckListController controller = module.getCacheControllerImpl();
        controller.getNewItemsFromServer(null, null, new TaskHost() {

            @Override
            public final void onPostExecute(int taskType, BaseResult result) {

            }
        });
    }


    public static void testSaveCheckList(CheckListModule module) {
        // Builds a record with empty JSON bytes and type "RB" flagged 1001, so the sync started
        // below sends it as an addition.
        CheckListFactor factor = new CheckListFactor();

        factor.setActionFlag(1001);
        factor.setStateFlag(1);
        factor.setValueJson("".getBytes());

        factor.setAbnormal(0);
        factor.setValueType("RB");

        factor.invalidate();

        factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
        factor.setTestCreateData(false);
        factor.setMeasureUID(BaseMeasureDataUtil.createUID(System.currentTimeMillis()));

        CheckListCache bloodCache = module.getCacheControllerImpl().getCache();
        bloodCache.flush(factor);

        CheckListController controller = module.getCacheControllerImpl();
        controller.getNewItemsFromServer(null, null, new TaskHost() {

            @Override
            public final void onPostExecute(int taskType, BaseResult result) {

            }
        });
    }

    public CheckListFactor getCheckListFactor(String uid) {

        // Looks the record up by measure UID in the cache rather than in memory.
        CheckListFactor sourceFi = getCache().queryForMeasureUID(uid);
        return sourceFi;
    }

    /**
     * 删除检查单：先更新本地缓存，再与服务器同步。
     *
     * @param factor
     * @param callback
     */
    public void deleteCloudCheckList(CheckListFactor factor, ITaskCallback callback) {

        if (factor != null) {

            // The controller's account is attached before the flush so the record is stored under
            // that account.
            factor.setBelongAccount(getAccountAttached());

            // A non-null record id means the server already has the record, so it is kept and
            // flagged 1201 for the next sync; otherwise it is deleted locally.
            if (factor.getRecordID() != null) {
                // 已存在于服务器的记录，标记为删除，等待同步
                factor.setStateFlag(1);
                factor.setActionFlag(1201);
                factor.invalidate();
                getCache().flush(factor);
            } else {
                // 未同步的记录直接从本地删除
                factor.invalidate();
                getCache().delete(factor);
            }

            // 在缓存中移除
            CheckListFactor old = getCache().hitMemoryId(factor.getId());
            if (old == null) {
                Log.e(getClass().getSimpleName(), "未在缓存中存在，请检查");
            } else {
                getCache().get(old.getValueType()).remove(old);
                cacheChanged();
            }

            // A sync starts with no host, and the callback below is called at once with 11403
            // without waiting for that sync.
            getNewItemsFromServer(null, null, null);
            if (callback != null)
                callback.onComplete(11403, null);
        }

    }

    /**
     * 近期的报告单：本账号未删除的各类检查单，按检查日期从新到旧至多RECENT_COUNT张，读入list后发出list。
     */
    public Observable<List<CheckListFactor>> loadCheckList(final List<CheckListFactor> list) {
        return Observable.fromCallable(new Callable<List<CheckListFactor>>() {
            @Override
            public List<CheckListFactor> call() throws Exception {
                Dao<CheckListFactor, Integer> dao = CloudDatabaseHelper.getInstance().getDao(CheckListFactor.class);
                QueryBuilder<CheckListFactor, Integer> qb = dao.queryBuilder();
                // Newest first by value_date, at most 30 rows, only for this account, excluding
                // test data and rows whose actionFlag is 1002 or 1201.
                qb.orderBy("value_date", false).limit((long) RECENT_COUNT).where()
                        .eq("master_account_id", new SelectArg(getAccountAttached().getId()))
                        .and().eq("isTestCreateData", new SelectArg(false))
                        .and().notIn("actionFlag", 1002, 1201);
                // The caller's list is cleared and refilled, so the emitted list is the same
                // object; nothing runs until a subscriber subscribes.
                list.clear();
                list.addAll(dao.query(qb.prepare()));
                return list;
            }
        });
    }

    /**
     * Overridden only to make reading a page synchronized on this controller.
     */
    @Override
    public synchronized boolean readUpPageFromLocal(String identity) {
        return super.readUpPageFromLocal(identity);
    }

    /**
     * 重置分页并重新读取本地数据
     *
     * @param valueType
     */
    public void resetPage(String valueType) {

        // Paging is reset and the cache cleared before the first page is read again, then
        // listeners are notified once.
        getPaging().reset();
        getCache().clear();

        readDownPageFromLocal(valueType);
        cacheChanged();
    }


    @Override
    protected boolean addItemsToCache(String identity, int fromIndex, List<CheckListFactor> items) {

        // Null or empty input adds nothing and returns false.
        if (items == null || items.size() == 0)
            return false;

        List<CheckListFactor> temp = getCache().get(identity);
        if (temp != null && !temp.isEmpty()) {
            // For each cached record the incoming items are scanned; a match on measure UID
            // removes that item and sets i to 0, which the loop increment turns into 1. For
            // example, cached [a, b] with incoming [b, c] leaves only c to add.
            int i = 0;
            for (; i < temp.size(); i++) {
                CheckListFactor tempBmd = temp.get(i);
                // 检查待添加项目中如果有重复元素，要将之移除。
                int j = 0;
                for (; j < items.size(); j++) {
                    CheckListFactor sourceBmd = items.get(j);
                    if (TextUtils.equals(tempBmd.getMeasureUID(), sourceBmd.getMeasureUID())) {
                        items.remove(j);
                        i = 0;
                        break;
                    }
                }
            }

            // If every incoming item was a duplicate, nothing is inserted, no update is sent and
            // the method returns false.
            if (items != null && items.size() != 0) {
                // The remaining items are inserted at fromIndex in the list for this identity.
                getCache().get(identity).addAll(fromIndex, items);
                onItemUpdate(items);
                return true;
            }
        } else {
            // With no cached records there is nothing to compare against, so all items are
            // inserted at fromIndex.
            getCache().get(identity).addAll(fromIndex, items);
            onItemUpdate(items);
            return true;
        }
        return false;

    }
}
