/*
 * Reads monthly ear-temperature statistics from a cache tied to the current account and packages
 * them for sharing. The constructor attaches the account that is current at creation, and
 * onAccountChanged passes any new account on to the cache. doShare counts the month's records and
 * abnormal records, then stores a report entity and share and measure type markers in
 * TemporaryData. It then either reports code 19104 to the callback, when the month has no records,
 * or starts the monthly share.
 */
package com.sellarel.cloud.measure.eartemperature.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.eartemperature.EartemperatureMonthlyFragment;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.cloud.measure.eartemperature.share.external.EarTemperatureMonthlyShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 耳温月报logic
 */
public class EarTemperatureMonthlyController extends
        AbstractController<EarTemperatureCache> implements IShareOperator<Integer> {

    public EarTemperatureMonthlyController() {
        // Binds the controller to whichever account is current when it is created.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected EarTemperatureCache createCache() {
        return new EarTemperatureCache();
    }

    @Override
    protected Fragment createFragment(int tag) {
        Fragment fg = null;
        switch (tag) {
            // Tag 4103 yields the monthly fragment; every other tag is handled by the base
            // controller.
            case 4103:
                fg = new EartemperatureMonthlyFragment();
                break;
            default:
                fg = super.createFragment(tag);
                break;
        }
        return fg;
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // Keeps the cache's attached account in step with the controller's, so statistic reads use
        // the new account.
        getCache().setAccountAttached(account);
    }

    /**
     * 获取指定年月的数据概要
     */
    public List<HashMap<String, String>> getYearMonthAbnormal(Integer year, Integer month) {
        return ((EarTemperatureCache) getCache()).readStatListByMonth(year, month);
    }

    /**
     * 读取指定月份和年份中的耳温总记录数
     */
    public int getMonthlyAllCounts(Integer year, Integer month) {
        return getCache().readMonthMeasureCounts(year, month);
    }

    /**
     * 获取耳温月报中体温最高值
     */
    public EarTemperature getYearMonthMaxTemperature(
            Integer year, Integer month) {

        return getCache().readYearMonthMaxTemperature(
                year, month);
    }

    /**
     * 读取指定月份和年份中的耳温异常记录数
     */
    public int getMonthlyExceptionCounts(Integer year, Integer month) {
        return getCache().readMonthMeasureExceptionCounts(year, month);
    }

    /**
     * 获取耳温首次测量时间
     */
    public Long getFirstMeasureTime() {
        return getCache().readFristMeasureTime();
    }

    /**
     * 分享
     */
    @Override
    public void doShare(Context context, HashMap<String, Integer> params,
                        ITaskCallback callback) {
        // Both keys must be set, since month is unboxed in the comparison below.
        Integer year = params.get("share_year");
        Integer month = params.get("share_month");

        ReportEntity reportEntity = new ReportEntity();
        // Share type 1 marks a monthly report; the recent-records controller stores 2 instead.
        TemporaryData.save("share_type", 1);
        // Single-digit months get a leading zero, so the tag is the year followed by two month
        // digits. For example, month 3 gives prefix "0" and ends in "03", while month 11 gets no
        // prefix and ends in "11".
        String monthTag = month < 10 ? "0" : "";
        String currentTime = year + monthTag + month;
        reportEntity.totalCounts = getMonthlyAllCounts(year, month);
        reportEntity.abnormalCounts = getMonthlyExceptionCounts(year, month);
        reportEntity.curYearMonth = currentTime;
        TemporaryData.save(ReportEntity.class.getName(), reportEntity);
        TemporaryData.save("measure_type",
                MCloudDevice.ET.getTag());

        // A month with no records is not shared; the callback, if any, receives code 19104
        // instead.
        if (reportEntity.totalCounts == 0) {
            if (callback != null)
                callback.onComplete(19104, null);
        } else {
            new EarTemperatureMonthlyShare(context).doShare();
        }
    }
}
