/*
 * Serves the monthly blood sugar report screen with read-only queries against its own
 * BloodSugarCache, bound to the account current when the cache is created. Most methods pass year
 * and month (1 to 12) straight to the cache; readMonthDataForEachState first derives them from a
 * millisecond time. doShare stores a ReportEntity and type tags in TemporaryData for the monthly
 * share and starts the share only when the month has measurements.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarMonthlyFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodGlucoseMonthlyShare;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarMonthlyController extends AbstractController<BloodSugarCache>
        implements IShareOperator<Integer> {
    @Override
    protected Fragment createFragment(int type) {
        // The superclass result is discarded; every type gets the monthly fragment wired to this
        // controller.
        super.createFragment(type);
        BloodSugarMonthlyFragment bloodSugarMonthlyFragment = new BloodSugarMonthlyFragment();
        bloodSugarMonthlyFragment.setController(this);
        return bloodSugarMonthlyFragment;
    }

    @Override
    protected BloodSugarCache createCache() {
        BloodSugarCache stabilityTestMonthlyPagerCache = new BloodSugarCache();
        // The account is captured once, when the cache is created.
        stabilityTestMonthlyPagerCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return stabilityTestMonthlyPagerCache;
    }

    public List<HashMap<String, String>> getYearMonthAbnormal(Integer searchyear, Integer searchmonth) {
        return getCache().readStatListByMonth(searchyear, searchmonth);
    }

    /**
     * 获取当月的总测量次数
     * @param searchyear
     * @param searchmonth
     * @return
     */
    public int getMonthlyAllCounts(Integer searchyear, Integer searchmonth) {
        return getCache().readMonthMeasureCounts(searchyear, searchmonth);
    }

    /**
     * 根据参数选择读取餐前/餐后的数量
     * @param searchyear
     * @param searchmonth
     * @param state
     * @return
     */
    public int getMonthlyMeasureStateCounts(Integer searchyear, Integer searchmonth,int state) {
        return getCache().readMonthMeasureStateCounts(searchyear, searchmonth, state);
    }

    /* 获取年月的最大值 */
    public BloodSugar getYearMonthMaxPressure(Integer year, Integer month) {
        return getCache().readYearMonthMaxSugar(year, month);
    }

    /**
     * 读取异常值
     *
     * @param searchyear
     * @param searchmonth
     * @return 异常值
     */
    @Deprecated
    public int getMonthlyExceptionCounts(Integer searchyear, Integer searchmonth) {
        return getCache().readMonthMeasureExceptionCounts(searchyear, searchmonth);
    }

    public List<Map<String, String>> readMonthDataForEachState(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int searchyear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to match the 1-to-12 month the other queries
        // take.
        int searchmonth = calendar.get(Calendar.MONTH) + 1;
        return getCache().readMonthDataForEachState(searchyear, searchmonth);
    }

    public List<BloodSugar> getMonthlyLimitData(Integer searchyear, Integer searchmonth,
                                                Integer pageSize) {
        return getCache().readMonthlyLimitData(searchyear, searchmonth, pageSize);
    }

    public Long getFirstMeasureTime() {
        return (getCache().readFirstMeasureTime());
    }

    @Override
    public void doShare(Context ctx, HashMap<String, Integer> data, ITaskCallback callback) {
        // Both keys are expected: a missing share_month makes the month < 10 check throw on
        // unboxing.
        Integer year = data.get("share_year");
        Integer month = data.get("share_month");
        ReportEntity entity = new ReportEntity();
        TemporaryData.save("share_type", 1);
        StringBuilder begin = new StringBuilder();
        // The period string is the year followed by a two-digit month: month 7 becomes 07, month
        // 11 stays 11.
        begin.append(month < 10 ? "0" : "");
        begin.append(month);
        StringBuilder out = new StringBuilder();
        out.append(year).append(begin);

        entity.totalCounts = getMonthlyAllCounts(year, month);
        // The abnormal count still comes from the deprecated exception query.
        entity.abnormalCounts = getMonthlyExceptionCounts(year,
                month);
        entity.curYearMonth = out.toString();
        // The entity and tags are stored before the count check, so they are written even when
        // nothing is shared.
        TemporaryData.save(ReportEntity.class.getName(), entity);
        TemporaryData.save("measure_type", MCloudDevice.BS.getTag());
        BloodGlucoseMonthlyShare share;
        // An empty month reports 19104 to the callback instead of opening the share.
        if (entity.totalCounts == 0) {
            if (callback != null) {
                callback.onComplete(19104, null);
            }
        } else {
            share = new BloodGlucoseMonthlyShare(ctx);
            share.doShare();
        }
    }
}
