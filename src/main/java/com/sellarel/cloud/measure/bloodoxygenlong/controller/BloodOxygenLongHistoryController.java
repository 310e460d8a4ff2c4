/*
 * Builds the history screen's month-grouped view and handles deletions with the same cache calls
 * as the list controller, but it creates no fragment and no sync task. The current account is
 * bound at construction and pushed to the cache whenever it changes. fillExpandData clears and
 * refills parallel group and child lists, newest month first, then notifies listeners.
 * deleteCloudBloodOxygen changes the record and then rebuilds the lists for the given date.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BloodOxygenLongHistoryController extends AbstractController<BloodOxygenLongCache> {


    @Override
    protected BloodOxygenLongCache createCache() {
        return new BloodOxygenLongCache();
    }

    public BloodOxygenLongHistoryController() {

        // The account is attached on creation, so cache reads are scoped to it from the first
        // call.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // The cache gets the new account after the superclass handles the change.
        getCache().setAccountAttached(account);
    }

    public List<MeasureStatistical> getGroupData() {
        // The group list and child list are index-aligned; both are only filled by fillExpandData.
        return getCache().getGroupData();
    }

    public List<List<BloodOxygenLong>> getChildData() {
        return getCache().getChildData();
    }

    /**
     * The month range runs from the search month (or 12 for a past year) down to the first
     * measured month. Example: search month 9 in the current year with the first measurement in
     * month 6 of that year fills 9, 8, 7, 6. With no first time or no yearly statistics, both
     * lists end empty.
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
                Log.d(getClass().getSimpleName(), ">>>realStartMonth:" + realStartMonth);
                // If the first measured month is later than the start month, the loop never runs.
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
        // Returns null when nothing has been measured; otherwise it returns a 1-based month.
        if (getFirstMeasureTime() == null)
            lastStartMonth = null;
        else {
            // The stored first time is in seconds, hence the factor of 1000.
            firstCalendar.setTimeInMillis(getFirstMeasureTime() * 1000);
            // 不同年份时从1月开始
            if (firstCalendar.get(Calendar.YEAR) != searchCalendar.get(Calendar.YEAR)) {
                // A first measurement in a different year extends the range back to month 1.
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
            // Rows are scanned front to back, and a later matching row overwrites an earlier one.
            // A month with no row keeps unset counts. Integer.valueOf throws if "month" is missing
            // or not numeric.
            if (Integer.valueOf(values.get(values.size() - 1 - i).get("month")) == month) {
                measureStatistical.setMeasureSumTimes(values.get(values.size() - 1 - i).get("all_count"));
                measureStatistical.setMeasureExceptionTimes(values.get(values.size() - 1 - i).get("exception_count"));
            }
        }

        getCache().addGroupDataItem(measureStatistical);
    }

    private void fillChildData(int month, int realStartYear) {
        List<BloodOxygenLong> tempList = new ArrayList<BloodOxygenLong>();
        // The cache list replaces the placeholder and is appended right after its group entry to
        // keep the indices aligned.
        tempList = getMonthlyAllData(realStartYear, month);
        getCache().addChildDataItem(tempList);
    }

    /**
     * 获取第一次测量时间
     */
    public Long getFirstMeasureTime() {
        // The result is in seconds, or null when the cache holds no measurement.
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
        // Records with a record ID are flagged for deletion and flushed, while local-only records
        // are deleted outright. The in-memory copy is then removed and the view rebuilt. getId()
        // must be non-null for the event below, and a null record skips the callback.
        if (mBloodOxygenLong != null) {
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
            PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", mBloodOxygenLong.getId().intValue(), 7);
            if (callback != null) {
                callback.onComplete(11403, null);
            }
        }
    }
}
