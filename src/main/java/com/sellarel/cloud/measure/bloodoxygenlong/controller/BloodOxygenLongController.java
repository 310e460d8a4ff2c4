/*
 * Manages long-duration blood oxygen records: it builds the list fragment, sends pending record
 * changes to the server through a sync task, and rebuilds a month-by-month grouped view from the
 * cache. Before packing the sources, createGetDataTask finalizes records left open by a running
 * measurement. It then packs cache sources 1001 and 1201 as the add and delete payloads.
 * fillExpandData clears and refills two parallel cache lists, one statistic per month (group) and
 * that month's records (child), newest month first, and then calls cacheChanged.
 * deleteCloudBloodOxygen flags or removes a record and then calls fillExpandData, so the view
 * reflects the deletion at once.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BloodOxygenLongController extends AbstractUsePagingTaskCacheController<BloodOxygenLong, LongStepable, BloodOxygenLongCache> implements IMonthlyStatInterface {

    @Override
    protected Fragment createFragment(int actionFlag) {
        Fragment fragment;
        switch (actionFlag) {
            // Action flag 4097 creates the list fragment and passes it this controller; any other
            // flag falls through to the superclass.
            case 4097:
                fragment = new BloodOxygenLongFragment();
                ((BloodOxygenLongFragment) fragment).setController(this);
                break;

            default:
                fragment = super.createFragment(actionFlag);
                break;
        }
        return fragment;
    }

    @Override
    protected LongStepable getStepable(BloodOxygenLong t) {
        // Records are paged by their measure time.
        return new LongStepable(t.getMeasureTime());
    }

    @Override
    protected BaseGetControllerDataTask<BloodOxygenLong> createGetDataTask(Object... objects) {
        // The caller must pass at least two arguments; the second, if non-null, must be an Integer
        // and becomes the task's last argument.
        final Integer taskArg;
        if (objects[1] != null) {
            taskArg = (Integer) objects[1];
        } else {
            taskArg = null;
        }

        // 获取Account对象
        final Account a = AccountProxy.getInstance().getCurrentAccount();
        // The token stays null when there is no current account, and the task is still built.
        String token = null;
        if (a != null) {
            token = a.getAccessToken();
        }

        // 处理没有测量完成的数据
        if (CloudApplication.isOxylMeasuring) {
            Log.d(this.getClass().getSimpleName(), "measuring oxyl");
            // This must run before the packing below, so records re-flagged 1001 are flushed
            // before source 1001 is read.
            processInCompletedData(getCache().getSource(1002));
        }

        final String addJson = getCache().getSourcePacked(1001);
        final String deleteJson = getCache().getSourcePacked(1201);

        Log.d(BloodOxygenLong.class.getSimpleName(), "AddJson:" + addJson);

        final SynchronizationCacheTask<BloodOxygenLong> mTask = new SynchronizationCacheTask<BloodOxygenLong>(null, token, this, "oxyl", addJson, deleteJson, null, null, taskArg);
        return mTask;

    }

    /**
     * 处理未正常结束的数据
     */
    private void processInCompletedData(List<BloodOxygenLong> data) {
        // A null list is treated as empty. Averages are truncated to int, so 97.8 becomes 97. Each
        // record is wrapped in its own try, so one failing record is logged and the rest are still
        // processed.
        int count = data == null ? 0 : data.size();
        for (int i = 0; i < count; i++) {
            BloodOxygenLong bd = data.get(i);

            try {
                if (bd != null) {
                    int oxylAverage = (int) BaseMeasureDataUtil.getAverage(bd.getOxygenLongList());
                    int rateAverage = (int) BaseMeasureDataUtil.getAverage(bd.getRateLongList());

                    bd.setOxygenAverage(oxylAverage);
                    bd.setPeriod(2);
                    bd.setRateAverage(rateAverage);
                    bd.setActionFlag(1001);
                    bd.invalidate();
                    getCache().flush(bd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected BloodOxygenLongCache createCache() {
        return new BloodOxygenLongCache();
    }

    public List<MeasureStatistical> getGroupData() {
        // Group entry i matches child entry i, because fillExpandData appends both in the same
        // loop.
        return getCache().getGroupData();
    }

    public List<List<BloodOxygenLong>> getChildData() {
        return getCache().getChildData();
    }

    /**
     * Example: the search date is in month 7 of the current year and the first measurement was in
     * month 4 of the same year, so months 7, 6, 5, 4 are filled. For an earlier year the loop
     * starts at 12. If there is no first measurement time or no statistics for the year, both
     * lists stay empty, but listeners are still notified.
     */
    public void fillExpandData(long dateTime) {
        getCache().clearChildData();
        getCache().clearGroupData();

        // 当前时间
        Calendar nowCalendar = Calendar.getInstance();
        // 用于记录本界面的搜索时间
        Calendar searchCalendar = Calendar.getInstance();
        searchCalendar.setTimeInMillis(dateTime);
        // 本月记录显示的年和月对应的编号
        int realStartYear = searchCalendar.get(Calendar.YEAR);
        int realStartMonth = searchCalendar.get(Calendar.MONTH) + 1;
        Integer lastStartMonth = getFirstMonth(dateTime);
        if (lastStartMonth != null) {
            List<HashMap<String, String>> values = getBloodOxygenRecord(realStartYear);
            if ((values != null) && (values.size() > 0)) {
                // 以前的年从12月开始
                if (nowCalendar.get(Calendar.YEAR) > realStartYear) {
                    realStartMonth = 12;
                }
                for (int i = realStartMonth; i >= lastStartMonth; i--) {
                    // GroupData
                    fillGroupData(values, realStartYear, i);
                    // ChildData
                    fillChildData(i, realStartYear);
                }
            }

        }

        cacheChanged();
    }

    private Integer getFirstMonth(long dateTime) {

        // 用于记录本界面的搜索时间
        Calendar searchCalendar = Calendar.getInstance();
        searchCalendar.setTimeInMillis(dateTime);
        // 第一次测量时间
        Calendar firstCalendar = Calendar.getInstance();
        Integer lastStartMonth = 1;
        // A null first time yields null, which makes fillExpandData skip filling.
        if (getFirstMeasureTime() == null)
            lastStartMonth = null;
        else {
            // The stored first time is in seconds, so it is scaled to milliseconds.
            firstCalendar.setTimeInMillis(getFirstMeasureTime() * 1000);
            // 不同年份时从1月开始
            if (firstCalendar.get(Calendar.YEAR) != searchCalendar.get(Calendar.YEAR)) {
                // If the first measurement is in any other year, the range reaches back to month
                // 1.
                lastStartMonth = 1;
            } else {
                lastStartMonth = firstCalendar.get(Calendar.MONTH) + 1;
            }
        }
        return lastStartMonth;
    }

    private void fillGroupData(List<HashMap<String, String>> values, int realStartYear, int month) {
        MeasureStatistical measureStatistical = new MeasureStatistical();
        measureStatistical.setMeasureMonth(TimeUtils.StringConcatenation(month));
        measureStatistical.setMeasureMonthStart(TimeUtils
                .getFirstdayMonth(realStartYear + "-" + month));
        measureStatistical.setMeasureMonthEnd(TimeUtils
                .getLastdayMonth(realStartYear + "-" + month));
        // 查找该月的统计记录
        for (int i = values.size() - 1; i >= 0; i--) {
            // Index size-1-i walks the rows front to back. When several rows match, the last one
            // wins; when none match, the counts stay unset. A missing or non-numeric "month"
            // throws NumberFormatException.
            if (Integer.valueOf(values.get(values.size() - 1 - i).get("month")) == month) {
                measureStatistical.setMeasureSumTimes(values.get(values.size() - 1 - i).get("all_count"));
                measureStatistical.setMeasureExceptionTimes(values.get(values.size() - 1 - i).get("exception_count"));
            }
        }

        getCache().addGroupDataItem(measureStatistical);
    }

    private void fillChildData(int month, int realStartYear) {
        List<BloodOxygenLong> tempList = new ArrayList<BloodOxygenLong>();
        // The empty list created above is discarded; the cache result is appended as is, keeping
        // it aligned with the group entry just added.
        tempList = getMonthlyAllData(realStartYear, month);
        getCache().addChildDataItem(tempList);
    }

    /**
     * 获取第一次测量时间
     */
    public Long getFirstMeasureTime() {
        // The value is in seconds, or null when the cache has no first measurement.
        return getCache().readFirstMeasureTime();
    }

    /**
     * 通过年份找到所有月份的信息
     */
    public List<HashMap<String, String>> getBloodOxygenRecord(Integer selectedYear) {
        return getCache().readStatListByYear(selectedYear);
    }

    /**
     * 获取指定月的全部测量数据
     */
    public List<BloodOxygenLong> getMonthlyAllData(Integer selectedYear,
                                                   Integer selectedMonth) {
        return getCache().readMonthlyAllData(selectedYear, selectedMonth);
    }

    /**
     * 获取指定月的统计信息
     */
    public List<HashMap<String, String>> getYearMonthAbnormal(
            Integer selectedYear, Integer selectedMonth) {
        return getCache().readStatListByMonth(selectedYear, selectedMonth);
    }

    /**
     * 根据测量UID查找数据
     */
    public BloodOxygenLong getMeasureBloodOxygen(String measureUID) {
        BloodOxygenLong bloodOxygenLong = null;
        bloodOxygenLong = getCache().queryForMeasureUID(measureUID);
        return bloodOxygenLong;
    }

    /**
     * 删除当前测量数据
     */
    public void deleteCloudBloodOxygen(BloodOxygenLong mBloodOxygenLong, long dateTime,
                                       ITaskCallback callback) {
        if (mBloodOxygenLong != null) {
            // A record that has a server record ID is kept but flagged with state 1 and action
            // 1201, so the 1201 source can carry it to the server. A record without one was never
            // synced and is deleted locally.
            mBloodOxygenLong.setBelongAccount(getAccountAttached());
            if (mBloodOxygenLong.getRecordID() != null) {
                // 标记，为将要删除数据
                mBloodOxygenLong.setStateFlag(1);
                mBloodOxygenLong.setActionFlag(1201);
                mBloodOxygenLong.invalidate();
                getCache().flush(mBloodOxygenLong);
            } else {
                getCache().delete(mBloodOxygenLong);
            }

            // 删除List中的缓存对象
            getCache().remove(mBloodOxygenLong);
            // 重新填充数据
            fillExpandData(dateTime);
            PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, mBloodOxygenLong);
            // getId() must be non-null here. A null record does nothing and never reaches the
            // callback.
            PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", mBloodOxygenLong.getId().intValue(), 7);
            if (callback != null) {
                callback.onComplete(11403, null);
            }
        }
    }

    /**
     * 获取第一次测量时间
     */
    public Long getFristMeasureTime() {
        // Returns the same value as getFirstMeasureTime.
        return getCache().readFirstMeasureTime();
    }

    @Override
    public int getMonthlyIndicator() {
        return R.drawable.myxinyunview_ic_oxygen;
    }

    @Override
    public int getMonthlyAllCounts(Integer year, Integer month) {
        // Both counts are read per year and month straight from the cache.
        return getCache().readMonthMeasureCounts(year, month);
    }

    @Override
    public int getMonthlyExceptionCounts(Integer year, Integer month) {
        return getCache().readMonthMeasureExceptionCounts(year, month);
    }
}
