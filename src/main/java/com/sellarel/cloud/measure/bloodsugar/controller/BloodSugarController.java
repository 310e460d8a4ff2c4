/*
 * Drives the blood sugar list and history screens for the current account on top of a paging cache
 * controller. createGetDataTask builds the sync task from the cache's packed upload and delete
 * sources. fillExpandData rebuilds the grouped month list: one MeasureStatistical header and one
 * record list per month, walking back from the reference month to the earliest month with data,
 * then calls cacheChanged so observers redraw. deleteCloudBloodSugar changes the cache and then
 * calls fillExpandData, so the grouped list is rebuilt after every delete. The monthly count
 * methods serve IMonthlyStatInterface.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarHistoryListFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BloodSugarController extends
        AbstractUsePagingTaskCacheController<BloodSugar, LongStepable, BloodSugarCache> implements
        IMonthlyStatInterface {

    @Override
    protected Fragment createFragment(int dest) {
        // Destination 4106 yields the history list fragment and 4097 the main fragment, which is
        // the only one here given this controller; any other code falls back to the superclass.
        switch (dest) {
            case 4106:
                return new BloodSugarHistoryListFragment();
            case 4097:
                BloodSugarFragment bloodSugarFragment = new BloodSugarFragment();
                bloodSugarFragment.setController(this);
                return bloodSugarFragment;
            default:
                return super.createFragment(dest);
        }
    }

    @Override
    protected BloodSugarCache createCache() {
        return new BloodSugarCache();
    }

    @Override
    protected LongStepable getStepable(BloodSugar object) {
        // Records are paged by their measure time, so that long value is the stepable key.
        return new LongStepable(object.getMeasureTime());
    }

    @Override
    protected BaseGetControllerDataTask<BloodSugar> createGetDataTask(
            Object... params) {
        // params must hold at least two entries, since params[1] is read without a length check; a
        // non-null second entry must be an Integer or the cast throws, and it becomes the task's
        // sync source.
        Integer sync_source = null;
        if (params[1] != null) {
            sync_source = (Integer) params[1];
        }
        Account account = AccountProxy.getInstance().getCurrentAccount();
        // With no current account the task is still built, just with a null access token.
        String accessToken = null;
        if (account != null) {
            accessToken = account.getAccessToken();
        }
        // 1201 is the same action code deleteCloudBloodSugar stamps on soft-deleted records, and
        // 1001 the one the result controller stamps on newly created records.
        String upload = getCache().getSourcePacked(1001);
        String delete = getCache().getSourcePacked(1201);

        return new SynchronizationCacheTask<BloodSugar>(null, accessToken,
                this, "bs", upload, delete, null, null,
                sync_source);
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // Reload local data only after the superclass has switched accounts, so the screens show
        // the new account's records.
        firstReadLocalData();
    }

    public List<HashMap<String, String>> getBloodSugarRecordByYear(
            Integer year) {
        return getCache().readStatListByYear(year);
    }

    public List<BloodSugar> getMonthlyAllData(Integer year, Integer month) {
        return getCache().readMonthlyAllData(year, month);
    }

    @Override
    protected BloodSugar checkNecessaryParamsUploadBackground(BloodSugar data) {
        super.checkNecessaryParamsUploadBackground(data);
        String MeasureUID = data.getMeasureUID();
        int RecordID = data.getRecordID();

        // This returns the cached copy looked up by measure UID, not the argument, when there is
        // one. Only the argument's record ID is carried over before the flags are reset.
        BloodSugar read = getCache().read(MeasureUID);
        if (read == null)
            read = data;
        read.setRecordID(RecordID);
        read.setStateFlag(2);
        read.setActionFlag(1000);
        return read;

    }

    @Override
    public int getMonthlyIndicator() {
        return R.drawable.ic_bloodsugar;
    }

    @Override
    public int getMonthlyAllCounts(Integer year, Integer month) {
        return getCache().readMonthMeasureCounts(year, month);
    }

    @Override
    public int getMonthlyExceptionCounts(Integer year, Integer month) {
        return getCache().readMonthMeasureExceptionCounts(year, month);
    }

    // -----------------------------使用可扩展listview所需item数据------------------------
    public List<MeasureStatistical> getGroupData() {
        return getCache().getGroupData();
    }

    public List<List<BloodSugar>> getChildData() {
        return getCache().getChildData();
    }

    /**
     * 初始化listview数据
     *
     * @param milliseconds 指定时间毫秒数
     */
    public void fillExpandData(long milliseconds) {
        // Both lists are cleared first, so when nothing is filled below, observers still get empty
        // lists after cacheChanged.
        getCache().clearChildData();
        getCache().clearGroupData();

        Calendar calendar_system = Calendar.getInstance();
        Calendar calendar_time = Calendar.getInstance();
        calendar_time.setTimeInMillis(milliseconds);
        int time_year = calendar_time.get(Calendar.YEAR);
        // 获取calendar类的月份是从0开始的，因此要加1查询数据库
        int time_month = calendar_time.get(Calendar.MONTH) + 1;
        // 系统时间的年份

        int system_year = calendar_system.get(Calendar.YEAR);
        // Used when the reference year is before the current year, so a past year is filled from
        // December down.
        int system_month = 12;
        // 根据第一次测量的时间，得出最早的月份，如果没有测量记录，返回null
        Integer first_month = getFirstMonth(milliseconds);
        List<HashMap<String, String>> month_abnormal_list;

        if (first_month != null) {
            month_abnormal_list = getBloodSugarRecordByYear(time_year);
            // A year with no stat rows fills nothing, even when a first measurement exists.
            if (null != month_abnormal_list && month_abnormal_list.size() > 0) {
                // 如果是当前系统年份前面的年份，从12月开始填充月数据
                if (system_year > time_year) {
                    time_month = system_month;
                }

                // Example: a reference time in month 5 of the current year with the first
                // measurement in month 2 of that year fills months 5, 4, 3, 2 in that order; if
                // the first measurement lies in another year the loop runs down to 1.
                for (int month = time_month; month >= first_month; month--) {
                    // Header and child list are added together, so group index n and child index n
                    // always describe the same month.
                    fillGroupData(month_abnormal_list, time_year, month);
                    fillChildData(month, time_year);
                }
            }
        }
        // Called even when nothing was filled, so observers learn the lists are now empty.
        cacheChanged();
    }

    /**
     * 从time开始往前推
     *
     * @param time 参照时间毫秒数
     * @return 起始月份
     */
    private Integer getFirstMonth(long time) {
        Integer time_month = null;
        Calendar calendar_time = Calendar.getInstance();
        calendar_time.setTimeInMillis(time);
        Calendar calendar_first = Calendar.getInstance();
        // No measurements at all returns null, which makes fillExpandData skip the fill.
        if (getFirstMeasureTime() == null) {
            return time_month;
        }
        // The stored first measure time is treated as seconds, hence the factor 1000.
        calendar_first.setTimeInMillis(getFirstMeasureTime() * 1000);
        // Only the year is compared: if the first measurement falls in the reference year the fill
        // stops at its month, otherwise at January.
        if (calendar_first.get(Calendar.YEAR) == calendar_time
                .get(Calendar.YEAR)) {
            time_month = calendar_first.get(Calendar.MONTH) + 1;
        } else {
            time_month = 1;
        }
        return time_month;
    }

    private void fillGroupData(List<HashMap<String, String>> month_abnormal_list, int time_year,
                               int month) {
        MeasureStatistical groupData = new MeasureStatistical();
        groupData.setMeasureMonth(TimeUtils.StringConcatenation(month));
        // 传入的参数格式为 年-月
        groupData.setMeasureMonthStart(TimeUtils.getFirstdayMonth(time_year + "-"
                + month));
        groupData.setMeasureMonthEnd(TimeUtils.getLastdayMonth(time_year + "-"
                + month));
        // 搜索月数据正常与异常的条数
        int y = month_abnormal_list.size();
        // Although i counts down, the index y - 1 - i walks the rows from first to last; when
        // several rows match the month the last one wins, and when none match the header keeps its
        // unset counts.
        for (int i = y - 1; i >= 0; i--) {
            if (Integer.valueOf(month_abnormal_list.get(y - 1 - i).get("month")) == month) {
                groupData.setMeasureSumTimes(month_abnormal_list.get(y - 1 - i)
                        .get("all_count"));
                groupData.setMeasureExceptionTimes(month_abnormal_list.get(
                        y - 1 - i).get(
                        "exception_count"));
                Log.d("BloodSugarController", "读取的异常次数："
                        + groupData.getMeasureExceptionTimes());

            }
        }
        getCache().addGroupDataItem(groupData);
    }

    private void fillChildData(int month, int time_year) {
        List<BloodSugar> monthly_list = new ArrayList<BloodSugar>();
        monthly_list = getMonthlyAllData(time_year, month);
        getCache().addChildDataItem(monthly_list);

    }

    /**
     * @return 第一次测量的时间
     */
    public Long getFirstMeasureTime() {
        return (getCache().readFirstMeasureTime());
    }

    public BloodSugar getMeasureBloodSugar(String id) {
        return getCache().read(id);
    }

    public void deleteCloudBloodSugar(BloodSugar foodRecord,
                                      long milliseconds, ITaskCallback callback) {
        if (foodRecord != null) {
            foodRecord.setBelongAccount(getAccountAttached());

            // A record with a RecordID is kept in storage with state 1 and action 1201, the code
            // createGetDataTask packs as its delete source; one without a RecordID is deleted
            // outright.
            if (foodRecord.getRecordID() != null) {
                /**
                 * 此处执行伪删除
                 */
                foodRecord.setStateFlag(1);
                foodRecord
                        .setActionFlag(1201);
                foodRecord.invalidate();
                getCache().flush(foodRecord);
            } else {
                /**
                 * 此处执行真实删除
                 */
                getCache().delete(foodRecord);
            }

            // 从本地缓存移除删除掉的数据
            getCache().remove(foodRecord);
            // 更改引用数据，以通知观察者数据变化。
            fillExpandData(milliseconds);

            /**
             *  触发属性改变，使得病历属性数据更新
             */
            PropertyCenter.getInstance().firePropertyChange(
                    "property_refresh_my_modules", null,
                    foodRecord);

            // getId() must be non-null here, or intValue() throws before the callback runs.
            PropertyCenter.getInstance().firePropertyChange(
                    "property_refresh_uselog_event", foodRecord.getId().intValue(),
                    4);

            // 11403 reports completion; a null record returns early without any callback.
            if (null != callback) {
                callback.onComplete(11403,
                        null);
            }
        }
    }

}
