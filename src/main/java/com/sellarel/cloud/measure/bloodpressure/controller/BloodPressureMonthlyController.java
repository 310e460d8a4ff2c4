/*
 * Backs a monthly blood-pressure view: it keeps a BloodPressureCache bound to the signed-in
 * account and returns a BloodPressureMonthlyFragment for every page. Each query method turns a
 * year and month into a two-element millisecond array with TestTimeUtils and asks the cache for
 * counts, the highest reading, per-month stat rows or the first measure time. doShare reuses the
 * two count queries to fill a ReportEntity and stores it in TemporaryData with share flags. If the
 * month has no measurements it reports code 19104 to the callback; otherwise it starts
 * BloodPressureMonthlyShare.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureMonthlyFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureMonthlyShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.HashMap;
import java.util.List;

public class BloodPressureMonthlyController extends AbstractController<BloodPressureCache> implements
        IShareOperator<Integer> {

    /**
     * Keys that doShare uses to read the year and month from its args map.
     */
    public final static String SHARE_YEAR = "share_year";
    public final static String SHARE_MONTH = "share_month";

    public BloodPressureMonthlyController() {
        super();
        // Binds the controller to whichever account is current when it is constructed.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected BloodPressureCache createCache() {
        return new BloodPressureCache();
    }

    @Override
    protected void onAccountChanged(Account account) {
        // Once the base class has handled the change, the cache is pointed at the new account so
        // later reads use it.
        super.onAccountChanged(account);
        ((BloodPressureCache) getCache()).setAccountAttached(account);
    }

    @Override
    protected Fragment createFragment(int position) {
        // The base call runs for its side effects and its return value is dropped, so every
        // position gets a new BloodPressureMonthlyFragment.
        super.createFragment(position);
        return new BloodPressureMonthlyFragment();
    }

    public List<HashMap<String, String>> getYearMonthAbnormal(Integer year,
                                                              Integer month) {
        List<HashMap<String, String>> result = ((BloodPressureCache) getCache())
                .readStatListByMonth(year, month);
        return result;
    }

    public int getMonthlyAllCounts(Integer year, Integer month) {

        // Elements 0 and 1 of the array are passed to the cache as the two bounds of the month;
        // this method does no null check before unboxing.
        long result[] = TestTimeUtils.translateMonth2RealMillis(year, month);

        return getCache().readMeasureCounts(result[0], result[1]);
    }

    public BloodPressure getYearMonthMaxPressure(Integer year, Integer month) {

        // Fails fast with an explicit exception rather than inside unboxing or the time
        // conversion.
        if (year == null || month == null)
            throw new NullPointerException();

        long[] time = TestTimeUtils.translateMonth2RealMillis(year, month);
        // For an array {a, b}, queryMax receives b and the span b - a, not the two bounds
        // themselves.
        BloodPressure result = getCache().queryMax(time[1],
                time[1] - time[0]);

        return result;
    }

    public int getMonthlyExceptionCounts(Integer year, Integer month) {

        if (year == null || month == null)
            throw new NullPointerException();

        // Passes the same pair of bounds as getMonthlyAllCounts, so the exception count and the
        // total cover the same window.
        long result[] = TestTimeUtils.translateMonth2RealMillis(year, month);

        return getCache().readMeasureExceptionCounts(result[0], result[1]);
    }

    /**
     * 返回数据开始的时间戳-对外提供访问接口
     */
    public Long getFirstMeasureTime() {
        return getCache().readFirstMeasureTime();
    }

    @Override
    public void doShare(Context context, HashMap<String, Integer> args,
                        ITaskCallback callback) {
        // Both values come straight from args under the SHARE_ keys; month is compared as a number
        // below, so it must be present.
        Integer year = args.get(SHARE_YEAR);
        Integer month = args.get(SHARE_MONTH);

        // 准备分享实体
        ReportEntity entity = new ReportEntity();

        // 分享类型
        TemporaryData.save("share_type", 1);

        String format = "";

        // Pads single-digit months to two digits: month 3 becomes "03" and month 11 stays "11", so
        // yearMonth is the year followed by those two digits.
        if (month < 10) {
            format = 0 + format;
        }
        format = format + month;
        String yearMonth = year + format;
        // 共有的
        entity.totalCounts = getMonthlyAllCounts(year, month);
        // Makes a second cache query for the same month, separate from the total count.
        entity.abnormalCounts = getMonthlyExceptionCounts(year, month);
        entity.curYearMonth = yearMonth;

        // The entity is stored under its class name and the measure type under "measure_type";
        // both are saved before the zero-count check, so they remain stored even when nothing is
        // shared.
        TemporaryData.save(ReportEntity.class.getName(), entity);
        TemporaryData.save("measure_type", MCloudDevice.BP.getTag());

        // With no measurements, the callback gets code 19104 and a null result, and no share is
        // started.
        if (entity.totalCounts == 0) {
            if (callback != null) {
                callback.onComplete(19104, null);
            }
            return;
        }
        new BloodPressureMonthlyShare(context).doShare();
    }

}
