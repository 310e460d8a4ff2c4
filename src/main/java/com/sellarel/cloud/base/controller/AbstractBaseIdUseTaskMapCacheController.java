/*
 * Applies server sync results to a measurement cache, keeping database rows and the in-memory
 * lists consistent. The background methods for download, upload and delete each write to or delete
 * from the database and return a SparseArray keyed by local id. A null value in that array means
 * the item was deleted. syncCallInPostExecute then applies that array to the in-memory lists,
 * hands a group key to the subclass's callInPostExecute and signals cacheChanged. Until
 * setModuleAttached supplies a module, every sync method returns an empty array and touches
 * nothing.
 */
package com.sellarel.cloud.base.controller;

import android.os.Looper;
import android.util.SparseArray;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectMapCache;
import com.sellarel.mcloud.cache.AbstractDBObjectListCache;
import com.sellarel.mcloud.cache.SynchronousProcesser;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.measure.RuleController;

import java.util.HashMap;
import java.util.List;

/**
 * 兼容UseTask读写方式的缓存基于ID更新控制器
 */
public abstract class AbstractBaseIdUseTaskMapCacheController<K, T extends BaseIdDatabaseObject<K>, C extends AbstractBaseIdDBObjectMapCache<K, T>>
        extends AbstractUseTaskMapCacheController<K, T, C> implements SynchronousProcesser<T> {

    protected static final String TAG = "AbstractBaseIdUseTaskMapCacheController";

    /**
     * Stays null until setModuleAttached is called; isModuleInited checks it to decide whether the
     * sync methods do any work.
     */
    protected CloudMeasureModule<?> mModule;

    protected HashMap<String, T> synchronizationItemSpares = new HashMap<String, T>();

    protected HashMap<String, String> idsArray = new HashMap<String, String>();


    /**
     * 设置组的ID，如果是求测这里设置的是SELFACCOUNT,如果是家庭中心这里就是联系人信息的ID值
     *
     * @param contactPerson
     */
    public void setProxyPerson(ContactPerson contactPerson) {
        this.getCache().setProxyPerson(contactPerson);
    }

    /**
     * 判断当前Controller是否绑定了模块
     *
     * @return
     */
    protected final boolean isModuleInited() {
        return mModule != null;
    }

    public void setModuleAttached(CloudMeasureModule<?> module) {
        mModule = module;
    }

    @Override
    public long getDownSerial() {
        // The serial is read from the cache here, but syncSerial saves it through the module, so
        // both must refer to the same stored value.
        long sync = getCache().getDownSeries();
        Log.i(TAG, "读取(downSerial):" + sync);
        return sync;
    }

    @Override
    public synchronized void syncSerial(int serialNumber) {
        // Without an attached module the serial number is silently not saved.
        if (isModuleInited()) {
            mModule.saveDownSerial(serialNumber);
            Log.i(TAG, "保存(downSerial)：" + serialNumber);
        }
    }

    @Override
    public SparseArray<T> syncDownloadBackground(List<T> downloads, int retryCount) {
        Log.w(TAG, "+++++++++syncDownloadBackground:" + retryCount + "处理download:(计划)" + downloads.size()
                + "条++++++");
        // Keyed by local id; this array is what syncCallInPostExecute later applies to memory.
        SparseArray<T> updateItems = new SparseArray<T>();
        if (isModuleInited()) {
            for (int i = 0; i < downloads.size(); i++) {
                T t = downloads.get(i);
                // ##4##
                t.invalidate();// 取UID
                // Only BaseMeasureData items are checked and re-resolved; other types go into the
                // result unchanged, keyed by their own id.
                if (t instanceof BaseMeasureData) {
                    // ##2##Check
                    t = checkNecessaryParamsDownloadBackground(t);
                    // Replaces the server object with the cached object matching its measure UID,
                    // which may be null if nothing matches.
                    t = getCache().queryForMeasureUID(t);
                }
                // A null item or a null id is filed under -1. Because put overwrites, two
                // unresolved items in one batch leave only the later one under -1.
                int key = (t == null ? -1 : (t.getId() == null ? -1 : t.getId()));
                updateItems.put(key, t);
            }
            Log.w(TAG, "-------------syncDownloadBackground---------");
        }
        return updateItems;
    }

    /**
     * Callers pass the same id twice, so a null id prints as a create and any other id as an
     * update.
     */
    private String debugGetActionDescription(Integer key, Integer localId) {
        return (key == null) ? "<create:" + localId + ">" : "<update:" + key + ">";
    }

    /**
     * 在服务器同步数据后，批量更新缓存数据的相关字段，如ID（不支持模型更改）
     */
    @Override
    public SparseArray<T> syncUploadBackground(List<T> updates, int retryCount) {
        Log.w(TAG, "+++++++++++++syncUploadBackground处理Upload:(计划)" + updates.size() + "条++++++++++");
        SparseArray<T> updateItems = new SparseArray<T>();
        if (isModuleInited()) {
            // 页面重读后排队写回的旧对象先落库，服务器的应答（recordID）才不会被它盖掉
            if (!updates.isEmpty())
                AbstractDBObjectListCache.awaitQueuedWrites();
            // Items that are not BaseMeasureData produce no entry in the result.
            for (int i = 0; i < updates.size(); i++) {
                T t = updates.get(i);
                if (t instanceof BaseMeasureData) {
                    // From here on t is the locally stored copy carrying the server's recordID and
                    // measureUID, if a local copy was found.
                    t = checkNecessaryParamsUploadBackground(t);
                    // ##2##Check
                    // 此时需要重新取一次UID,因为数据被改变
                    t.invalidate();
                    getCache().flush(t);
                    Log.i(TAG, "处理Upload:" + debugGetActionDescription(t.getId(), t.getId()));
                    updateItems.put(t.getId(), t);
                }
            }
            Log.w(TAG, "----------syncUploadBackground-------------------");
        }
        return updateItems;
    }

    /**
     * 在服务器同步数据后，按recordId删除缓存中的对应数据
     */
    @Override
    public SparseArray<T> syncDeleteBackground(List<String> revisions, int retryCount) {
        Log.w(TAG, "++++++++syncDeleteBackground处理delete:(计划)" + revisions.size() + "条++++++++");
        SparseArray<T> deleteItems = new SparseArray<T>();
        if (isModuleInited()) {
            // Revisions are server record ids; ids with no local match are skipped and never reach
            // the result.
            for (int i = 0; i < revisions.size(); i++) {
                String rid = revisions.get(i);
                T t = getCache().queryForMeasureRID(rid);
                if (t != null) {
                    // A null value under the local id marks a deletion, so the post-execute memory
                    // sync removes that entry from the memory list.
                    deleteItems.put(t.getId(), null);
                    t.invalidate();
                    // The delete result is only logged, so a failed delete still leaves the null
                    // marker in the result.
                    int rtn = getCache().delete(t);
                    Log.i(TAG, "处理delete:[id:" + t.getId() + ",recordId" + rid + "] res:" + rtn);
                }
            }
            Log.w(TAG, "------syncDeleteBackground--------");
        }
        return deleteItems;
    }

    /**
     * 服务器upload成功后，通知客户端去检查必要参数
     *
     * @param t
     * @return
     */
    protected T checkNecessaryParamsUploadBackground(T t) {
        // Looks up the local row by measure UID and copies only the server's recordID and
        // measureUID onto it, so the other local fields are kept. If no local row matches, the
        // server object is returned unchanged.
        if (t instanceof BaseMeasureData) {
            BaseIdDatabaseObject<K> queryForMeasureUID = getCache().queryForMeasureUID(t);
            if (queryForMeasureUID != null) {
                ((BaseMeasureData) queryForMeasureUID).setRecordID(((BaseMeasureData) t).getRecordID());
                ((BaseMeasureData) queryForMeasureUID).setMeasureUID(((BaseMeasureData) t).getMeasureUID());
                t = (T) queryForMeasureUID;
            }
        }
        return t;
    }


    /**
     * 服务器Download成功后，检查必要参数，如是否异常、状态标记等，并写入缓存。如果需要，可重写该方法。
     */
    protected T checkNecessaryParamsDownloadBackground(T t) {
        // Download path: fills in abnormal, state and action fields, adopts any existing local id,
        // then writes the item to the cache.
        if (t instanceof BaseMeasureData) {
            BaseMeasureData data = ((BaseMeasureData) t);
            Integer abnormal = data.getAbnormal();
            // ##1##Check
            if (abnormal == null || abnormal.intValue() == 0) {
                Rule rule = RuleController.getInstance().getRulebyData(data);
                data.setAbnormal(rule == null ? 0 : rule.getState().intValue());
            }

            // ##2.1##Check
            data.setStateFlag(2);
            // ##2.2##Check
            data.setActionFlag(1000);

            // ##3##Check
            T queryForMeasureUID = getCache().queryForMeasureUID(data.getMeasureUID());
            // Reusing the local id of the row with the same measure UID keeps the item under its
            // existing id instead of a new one.
            if (queryForMeasureUID != null) {
                data.setId(queryForMeasureUID.getId());
            }

            // ##4##
            data.invalidate();// 取UID

            // Invalidate runs before this write so the stored UID matches the id and fields set
            // above.
            getCache().flush(t);
        }
        return t;
    }

    /**
     * 此方法必须提交到主线程执行 同步内存，避免两个线程同时更改
     *
     * @param updateItems
     */
    @Override
    public synchronized void syncCallInPostExecute(String activationToken, SparseArray<T> updateItems, int lastSyncSeries) {
        Log.d(TAG, "+++++++++syncCallInPostExecute++++++++++++");
        if (isModuleInited()) {

            // Shares this object's lock with syncSerial, so those two calls never overlap on the
            // same controller.
            computeTime();

            // A null or empty batch skips callInPostExecute and cacheChanged entirely.
            if (updateItems != null && updateItems.size() > 0) {

                K pullKey = null;

                Log.w(TAG, "处理内存同步：" + updateItems.size() + "条");

                for (int i = 0; i < updateItems.size(); i++) {
                    int key = updateItems.keyAt(i);
                    T t = updateItems.valueAt(i);
                    // Items not present in memory fall to the else branch and only contribute a
                    // group key.
                    T cache = getCache().hitMemoryId(key);

                    if (cache != null) {
                        // ##2##
                        if (pullKey == null) {
                            // The first memory hit fixes the group key passed to
                            // callInPostExecute.
                            pullKey = cache.obtainKey();
                        }
                        // ##3##
                        int indexOf = getCache().get(cache.obtainKey()).indexOf(cache);
                        // The index is looked up and written in the list of this item's own key.
                        if (indexOf >= 0 && indexOf < getCache().size(cache.obtainKey())) {
                            // Indices are looked up again for each entry, so a removal earlier in
                            // the loop does not shift a later lookup.
                            if (t == null) {
                                getCache().get(cache.obtainKey()).remove(indexOf);
                            } else {
                                getCache().get(cache.obtainKey()).set(indexOf, t);
                            }
                            Log.i(TAG, "处理内存同步：更新id：" + cache.getId());
                        }
                    } else {
                        Log.i(TAG, "处理内存同步：忽略：" + key);
                        // If no entry hits memory and all values are null, pullKey stays null when
                        // callInPostExecute is called.
                        if (pullKey == null && t != null) {
                            pullKey = t.obtainKey();
                        }
                    }
                }

                callInPostExecute(pullKey, activationToken, lastSyncSeries);

                // 检查函数是否运行在主线程
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    cacheChanged();
                } else {
                    Log.e(TAG, "Error,当前不在主线程，慎重更新，避免操作UI");
                }

                Log.d(TAG, "- - - - - - - syncCallInPostExecute- - - - - - -");
            }
        }
    }

    /**
     * Logs the id of every item in a snapshot of the cache; the key argument does not affect the
     * output.
     */
    protected synchronized void debugPrintCacheState(K key) {
        List<T> queryForAll = getCache().snapshot();
        if (queryForAll != null) {
            for (T t : queryForAll) {
                Log.v(TAG, "处理内存同步：测试打印：" + t.getId());
            }
        }
    }

    /**
     * 此函数必须在主线程执行并完成，post or execute+
     */
    protected abstract void callInPostExecute(K queryKey, String activationToken, int lastSyncSeries);
}
