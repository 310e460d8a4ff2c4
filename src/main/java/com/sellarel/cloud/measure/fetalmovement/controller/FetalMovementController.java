/*
 * Backs the fetal movement history list: it drives paged loading and server sync, repairs records
 * left unfinished, builds the month-grouped expandable data and handles deletion. Before each
 * load, executeDataLoadingTask may run the repair pass and then hands off to the base loader.
 * createGetDataTask packs cached records by action code into add and delete buffers for a
 * SynchronizationCacheTask, and each upload result comes back through
 * checkNecessaryParamsUploadBackground to be merged into the local record. fillExpandData rebuilds
 * the group and child lists in the shared cache in step and then calls cacheChanged.
 * deleteCloudFetalMovement either marks a record for server deletion or deletes it locally, then
 * rebuilds those lists.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.uselog.UseLogCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 它其实是一个融合了所有ContactPerson 的FetalMovementController集合 提供给胎动测量列表展示 删除计划等
 * 来自于本地数据库和网络分页形式展现的数据进行闭包
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FetalMovementController extends AbstractUsePagingTaskCacheController<FetalMovement, LongStepable, FetalMovementCache> implements IMonthlyStatInterface {

    /**
     * 胎动展示
     */
    public static final int MEASURE_TYPE_FetalMovement_LIST_HISTORY = 1001;


    // Tag 4097 yields a new FetalMovementFragment; every other tag is left to the base controller.
    @Override
    protected Fragment createFragment(int tag) {
        Fragment fragment;
        switch (tag) {
            case 4097:
                fragment = new FetalMovementFragment();
                break;
            default:
                fragment = super.createFragment(tag);
                break;
        }
        return fragment;
    }

    // The new cache is bound to whichever account is current at the moment it is created.
    @Override
    protected FetalMovementCache createCache() {
        FetalMovementCache cache = new FetalMovementCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    // The paging cursor for a record is its measure time wrapped in a LongStepable.
    @Override
    protected LongStepable getStepable(FetalMovement data) {
        return new LongStepable(data.getMeasureTime());
    }

    @Override
    protected boolean executeDataLoadingTask(final int tag, final Progress progressView, final PullToRefreshBase<?> pullRefreshView, final TaskHost taskHost, final Paging<LongStepable> paging, FetalMovement data) {

        // The repair pass is skipped while the static CloudApplication flag says a measurement is
        // running. The record being measured is still unfinished and would otherwise be retagged
        // or deleted mid-measurement. The base loading always runs afterwards and its result is
        // returned.
        if (!CloudApplication.isFetalMovementMeasuring) {
            checkFetalMovementInCompleteTag();
        }

        return super.executeDataLoadingTask(tag, progressView, pullRefreshView, taskHost, paging, data);
    }


    /**
     * 修复胎动数据行为标记、状态标记
     */
    protected synchronized void checkFetalMovementInCompleteTag() {

        // Reads the records the cache holds under code 1002, the action flag
        // FetalMovementMeasureController gives a record when a measurement starts.
        List<FetalMovement> fList = getCache().getSource(1002);

        // callback counts items handled without an exception and callbackDelete counts the deleted
        // subset; both only feed the log line below.
        int callback = 0;
        int callbackDelete = 0;//删除了多少个

        if (fList != null && fList.size() > 0) {

            for (FetalMovement item : fList) {

                // Each item has its own try, so one failing record is printed and the remaining
                // records are still processed.
                try {

                    // An item with no hm entries is discarded: it gets state 2 and action 1201,
                    // its type-8 use-log rows for the current account are deleted, and the record
                    // is removed from the cache. Otherwise it gets state 1 and action 1001, the
                    // same code createGetDataTask passes to getSourcePacked for the add buffer.
                    if (item.getHmArray() == null || item.getHmArray().size() <= 0) {
                        item.setStateFlag(2);
                        item.setActionFlag(1201);
                        //同步删除UseLog数据
                        new UseLogCache().delete(UseLogCache.queryForUseLog(AccountProxy.getInstance().getCurrentAccount().getId(), item.getId(), 8));
                        getCache().delete(item);
                        callbackDelete++;
                    } else {
                        item.setStateFlag(1);
                        item.setActionFlag(1001);
                        item.invalidate();
                        getCache().flush(item);
                    }
                    callback++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Log.d("espresso", ">>>#胎动未完成状态有：" + fList.size() + "--状态过滤成功：" + callback + "个,其中数据为空不选择上传的个数：" + callbackDelete + "个");
        }

    }


    @Override
    protected BaseGetControllerDataTask<FetalMovement> createGetDataTask(
            Object... params) {
        Integer targetPersonID;

        // params[1] is read without a length check, so callers must pass at least two arguments.
        // The second must be an Integer or null, and null means no target person.
        if (params[1] != null)
            targetPersonID = (Integer) params[1];
        else
            targetPersonID = null;

        Account account = AccountProxy.getInstance().getCurrentAccount();

        String token = null;

        // Without a current account the task is built with a null token.
        if (account != null)
            token = account.getAccessToken();

        // Code 1001 matches the action flag set by uploadSelfRecord and by the repair pass, and
        // 1201 matches the flag the delete paths set. Both packed strings go to the task under the
        // key "fm".
        String addBuffer = getCache().getSourcePacked(1001);
        String deleteBuffer = getCache().getSourcePacked(1201);

        Log.i("espresso", ">>>#" + this.getClass().getSimpleName() + "--->胎动同步数据(ADD):" + addBuffer);
        Log.i("espresso", ">>>#" + this.getClass().getSimpleName() + "--->胎动同步数据(DELETE)" + deleteBuffer);

        return new SynchronizationCacheTask<FetalMovement>(null, token, this, "fm", addBuffer, deleteBuffer, null, null, targetPersonID);
    }


    /**
     * 获取某个contatpersonID的用户的历史数据
     *
     * @param year
     */
    public List<HashMap<String, String>> getFetalMovementRecord(Integer year) {
        // Rows are read per year; fillGroupData expects each row map to hold "month", "all_count"
        // and "exception_count" strings.
        return getCache().readStatListByYear(year);
    }


    @Override
    protected void onAccountChanged(
            Account account) {
        // After the base handling, local data is read again so the list reflects the new account.
        super.onAccountChanged(account);
        //需要重新获取当前activity对应的contactPersonId的数据
        firstReadLocalData();

    }

    // The upload result is swapped for the local record with the same measure UID, keeping only
    // the record ID the server returned. With no local record of that UID the upload result is
    // kept, as the base class does.
    @Override
    protected FetalMovement checkNecessaryParamsUploadBackground(FetalMovement dataResult) {
        super.checkNecessaryParamsUploadBackground(dataResult);
        String measureUID = dataResult.getMeasureUID();
        //获取上传给我的新纪录id
        int recordID = dataResult.getRecordID();
        //根据上传的数据在本地查询具体的哪一条数据
        FetalMovement local = getCache().queryForMeasureUID(measureUID);
        if (local != null)
            dataResult = local;
        dataResult.setRecordID(recordID);
        //检查异常标记，若无则添加
        Integer abnormal = dataResult.getAbnormal();
        // The abnormal mark is computed only when it is null or 0. The state comes from the rule
        // RuleController matches for the record, and no matching rule yields 0.
        if (abnormal == null || abnormal == 0) {
            Rule rule = RuleController.getInstance().getRulebyData(dataResult);
            dataResult.setAbnormal(rule == null ? 0 : rule.getState());
        }
        // Setting action 1000 takes the merged record out of codes 1001 and 1201, which the sync
        // buffers are built from.
        dataResult.setStateFlag(2);
        dataResult.setActionFlag(1000);
        return dataResult;
    }

    @Override
    public int getMonthlyIndicator() {
        return R.drawable.ic_cardiac;
    }

    @Override
    public int getMonthlyAllCounts(Integer year, Integer month) {
        return getCache().readMonthMeasureCounts(year, month);
    }

    @Override
    public int getMonthlyExceptionCounts(Integer year, Integer month) {
        // No per-month exception count is kept here; the result is 0 for any year and month.
        return 0;
    }


    // The two deprecated getters expose the cache lists that fillExpandData fills. Index i of the
    // group list pairs with index i of the child list, because both are appended in the same loop.
    @Deprecated
    public List<MeasureStatistical> getGroupData() {
        return getCache().getGroupData();
    }

    @Deprecated
    public List<List<FetalMovement>> getChildData() {
        return getCache().getChildData();
    }


    /**
     * 该方法可启动预读缓存
     */
    public void fillExpandData(long date) {
        // Both lists are cleared first so a rebuild never keeps stale months. When there is no
        // data they stay empty, and cacheChanged still fires at the end.
        getCache().clearChildData();
        getCache().clearGroupData();

        Calendar origin = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        origin.setTimeInMillis(date);

        int mYear = origin.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1 to get 1 to 12.
        int mMonth = origin.get(Calendar.MONTH) + 1;

        //firstMonth为null，说明改天没有数据。
        Integer firstMonth = getFirstMonth(date);


        if (firstMonth != null) {

            List<HashMap<String, String>> mList = getFetalMovementRecord(mYear);

            if (mList != null && mList.size() > 0) {

                // For a date in an earlier year than now, the walk starts at month 12 instead of
                // the date's month, so that whole year is listed.
                if (currentCal.get(Calendar.YEAR) > mYear)
                    mMonth = 12;


                // Months are walked from newest to oldest, adding one group and one child entry
                // per month. Example: a date in month 5 of the current year with the first
                // measurement in month 2 of that year gives months 5, 4, 3, 2. A first measurement
                // in another year makes firstMonth 1, giving 5 down to 1. If firstMonth exceeds
                // the start month, nothing is added.
                for (int index = mMonth; index >= firstMonth; index--) {
                    fillGroupData(mList, mYear, index);
                    fillChildData(index, mYear);
                }
            }

        }
        //notify the ui 
        cacheChanged();
    }

    // Returns null when there is no first measurement time, and the first measurement's month when
    // it falls in the same year as date. In every other case it returns 1.
    private Integer getFirstMonth(long date) {
        Calendar origin = Calendar.getInstance();
        origin.setTimeInMillis(date);

        Calendar tempCal = Calendar.getInstance();

        Integer firstMonth;

        if (getFirstMeasureTime() == null) {
            firstMonth = null;
        } else {
            // The stored first measure time is multiplied by 1000 before setTimeInMillis, so it is
            // held in seconds.
            tempCal.setTimeInMillis(getFirstMeasureTime() * 1000L);
            //检查初次测量所对应的年份
            if (tempCal.get(Calendar.YEAR) == origin.get(Calendar.YEAR)) {
                firstMonth = tempCal.get(Calendar.MONTH) + 1;
            } else {
                firstMonth = 1;
            }
        }
        return firstMonth;
    }

    /**
     * 填充组视图的数据
     *
     * @param mList
     * @param mYear
     * @param mMonth
     */
    private void fillGroupData(List<HashMap<String, String>> mList, int mYear, int mMonth) {
        MeasureStatistical ms = new MeasureStatistical();
        // The entry always gets the month label and month bounds. Counts are set only if some row
        // in mList has this month; otherwise they keep MeasureStatistical's defaults.
        ms.setMeasureMonth(TimeUtils.StringConcatenation(mMonth));
        ms.setMeasureMonthStart(TimeUtils.getFirstdayMonth(mYear + "-" + mMonth));
        ms.setMeasureMonthEnd(TimeUtils.getLastdayMonth(mYear + "-" + mMonth));
        // The index size-1-i runs forward through mList, so every row is checked and a later row
        // with the same month overwrites an earlier one. Integer.valueOf throws if a row's "month"
        // is missing or not numeric.
        for (int i = mList.size() - 1; i >= 0; i--) {
            int xaxis = Integer.valueOf(mList.get(mList.size() - 1 - i).get("month"));
            if (xaxis == mMonth) {
                ms.setMeasureSumTimes(mList.get(mList.size() - 1 - i).get("all_count"));
                ms.setMeasureExceptionTimes(mList.get(mList.size() - 1 - i).get("exception_count"));
            }
        }

        getCache().addGroupDataItem(ms);
    }

    /**
     * 填充子视图的数据
     *
     * @param mMonth
     * @param mYear
     */
    private void fillChildData(int mMonth, int mYear) {
        // The month's records are appended as one child list, in step with the group entry
        // fillGroupData added just before. A null read is passed on as is and logged as size 0.
        List<FetalMovement> child = getCache().readMonthlyAllData(mYear, mMonth);
        Log.v("espresso", new StringBuilder("fillChildData:(").append(mYear).append(":").append(mMonth).append(")").append(child != null ? child.size() : 0).toString());
        //添加子视图数据
        getCache().addChildDataItem(child);
    }

    /**
     * 获取某人第一次测量的时间
     */
    public Long getFirstMeasureTime() {
        return getCache().readFirstMeasureTime();
    }


    /**
     * 获取目标数据
     *
     * @param measureUID
     */
    public FetalMovement getMeasureFetalMovement(String measureUID) {
        return getCache().queryForMeasureUID(measureUID);
    }


    /**
     * 删除传入的数据对象
     *
     * @param data
     */
    public void deleteCloudFetalMovement(FetalMovement data, long date, ITaskCallback callback) {
        if (data != null) {
            // The record is bound to this controller's account before it is flushed or deleted.
            data.setBelongAccount(getAccountAttached());
            // 列表的行可能读于上传之前，记录id以库中的为准
            FetalMovement stored = getCache().queryForMeasureUID(data.getMeasureUID());
            if (stored != null)
                data.setRecordID(stored.getRecordID());

            // With a record id, the row is kept and marked state 1 and action 1201, the code the
            // delete buffer is packed from. Without a record id, it is only deleted locally.
            if (data.getRecordID() != null) {
                data.setStateFlag(1);
                data.setActionFlag(1201);
                data.invalidate();
                getCache().flush(data);
            } else {
                getCache().delete(data);
            }

            // remove drops the row from the list cache, then fillExpandData rebuilds the month
            // groups from the given date.
            getCache().remove(data);
            fillExpandData(date);

            // The module refresh fires first, then a use-log refresh carrying the record id and
            // type 8, and only then does the callback receive 11403.
            PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
            //更新uselog
            PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", data.getId(), 8);
            if (callback != null)
                //返回消息，更新页面
                callback.onComplete(11403, null);
        }
    }


}
