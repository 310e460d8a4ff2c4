/*
 * Instrumentation tests for BloodSugarCache, run against the database initialised in setUp. Every
 * private helper attaches the account it is given to the shared cache and then calls one cache
 * method, so a null argument detaches account 2788 for that call and all later ones in the same
 * test. With no account, the reads must return null or -1. With account 2788, negative years or
 * months must return empty lists or 0, and real months must return fixed counts.
 */
package com.sellarel.tests.bloodsugar;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public class TestBloodSugarCache extends InstrumentationTestCase {

    private Context context;

    private BloodSugarCache bloodSugarCache;

    private Account account;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        context = getInstrumentation().getTargetContext();

        bloodSugarCache = new BloodSugarCache();

        account = new Account();
        account.setId(2788);

        CloudDatabaseHelper.init(context);
        // Overwritten by the first helper call, since each helper sets its own account argument.
        bloodSugarCache.setAccountAttached(account);
    }

    private BloodSugar read(Account account, String measureId) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.read(measureId);
    }

    public void testRead() {

        // A null account yields null for both ids, and with account 2788 the short id also yields
        // null.
        Assert.assertEquals(null, read(null, "123"));
        Assert.assertEquals(null, read(null, "20150130083619749042"));
        Assert.assertEquals(null, read(account, "123"));

    }

    private List<HashMap<String, String>> readStatListByYear(Account account, int year) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readStatListByYear(year);
    }

    public void testReadStatListByYear() {

        Assert.assertEquals(null, readStatListByYear(null, -2015));
        Assert.assertEquals(null, readStatListByYear(null, 2015));

        List<HashMap<String, String>> list = null;

        list = readStatListByYear(account, -2014);
        // The loop only checks the maps that come back, so an empty list for year -2014 passes
        // too. Any map present must report zero for both counts.
        for (HashMap<String, String> map : list) {
            Assert.assertEquals(0, Integer.valueOf(map.get("all_count")).intValue());
            Assert.assertEquals(0, Integer.valueOf(map.get("exception_count")).intValue());
        }
    }

    private List<BloodSugar> readMonthlyLimitData(Account account, Integer year, Integer month, Integer limit) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readMonthlyLimitData(year, month, limit);
    }

    public void testReadMonthlyLimitData() {
        // Every sign combination of year, month and limit gives null with no account, so the
        // missing account decides the result whatever the range values.
        Assert.assertEquals(null, readMonthlyLimitData(null, -2014, -11, -1));
        Assert.assertEquals(null, readMonthlyLimitData(null, 2014, -11, 1));
        Assert.assertEquals(null, readMonthlyLimitData(null, -2014, 11, 2));
        Assert.assertEquals(null, readMonthlyLimitData(null, 2014, 11, 3));

        // With the account attached the same invalid values return an empty list, not null, so
        // calling size() here must not throw.
        Assert.assertEquals(0, readMonthlyLimitData(account, -2014, -11, -1).size());
        Assert.assertEquals(0, readMonthlyLimitData(account, 2014, -11, 1).size());
        Assert.assertEquals(0, readMonthlyLimitData(account, -2014, 11, 2).size());

    }

    private List<BloodSugar> readMonthlyAllData(Account account, Integer year, Integer month) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readMonthlyAllData(year, month);
    }

    public void testReadMonthlyAllData() {
        Assert.assertEquals(null, readMonthlyAllData(null, -2014, -11));
        Assert.assertEquals(null, readMonthlyAllData(null, -2014, -11));
        Assert.assertEquals(null, readMonthlyAllData(null, -2014, -11));
        Assert.assertEquals(null, readMonthlyAllData(null, -2014, -11));

        Assert.assertEquals(0, readMonthlyAllData(account, -2014, -11).size());
        Assert.assertEquals(0, readMonthlyAllData(account, 2014, -11).size());
        Assert.assertEquals(0, readMonthlyAllData(account, 2014, 11).size());
        // March 2015 must hold 6 readings for account 2788. The per-abnormal counts checked in
        // testReadStatListByMonth, 2 + 3 + 1, add up to the same 6.
        Assert.assertEquals(6, readMonthlyAllData(account, 2015, 3).size());

    }

    private List<HashMap<String, String>> readStatListByMonth(Account account, Integer year, Integer month) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readStatListByMonth(year, month);
    }

    public void testReadStatListByMonth() {
        Assert.assertEquals(null, readStatListByMonth(null, -2014, -11));
        Assert.assertEquals(null, readStatListByMonth(null, 2014, -11));
        Assert.assertEquals(null, readStatListByMonth(null, -2014, 11));
        Assert.assertEquals(null, readStatListByMonth(null, 2014, 11));

        Assert.assertEquals(0, readStatListByMonth(account, -2014, -11).size());
        Assert.assertEquals(0, readStatListByMonth(account, 2014, -11).size());
        Assert.assertEquals(0, readStatListByMonth(account, -2014, 11).size());

        List<HashMap<String, String>> statListByMonth = readStatListByMonth(account,
            2015, 3);
        // Each map pairs an abnormal value with a count. The switch checks 0 → 2, 1 → 3 and 4 → 1
        // and ignores any other abnormal value. A map missing either key makes Integer.valueOf
        // throw.
        for (HashMap<String, String> map : statListByMonth) {
            Integer i = Integer.valueOf(map.get("abnormal"));
            switch (i) {
                case 0:
                    Assert.assertEquals(2, Integer.valueOf(map.get("count")).intValue());
                    break;
                case 1:
                    Assert.assertEquals(3, Integer.valueOf(map.get("count")).intValue());

                    break;
                case 4:
                    Assert.assertEquals(1, Integer.valueOf(map.get("count")).intValue());
                    break;
            }
        }

    }

    private BloodSugar readYearMonthMaxSugar(Account account, Integer year, Integer month) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readYearMonthMaxSugar(year, month);
    }

    public void testReadYearMonthMaxBloodsugar() {
        BloodSugar readYearMonthMaxBloodsugar = readYearMonthMaxSugar(account, 2015, 3);
        // The month's maximum is identified by its measure time. A null result or null measure
        // time makes longValue throw instead of failing the assertion.
        Assert.assertEquals(1427164901, readYearMonthMaxBloodsugar.getMeasureTime().longValue());
    }

    private int readMonthMeasureCounts(Account account, int year, int month) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readMonthMeasureCounts(year, month);
    }

    public void testReadMonthMeasureCounts() {

        // -1 without an account and 0 with it for invalid months, so the two results tell a
        // missing account apart from an empty month.
        Assert.assertEquals(-1, readMonthMeasureCounts(null, -2014, -11));
        Assert.assertEquals(-1, readMonthMeasureCounts(null, 2014, -11));
        Assert.assertEquals(-1, readMonthMeasureCounts(null, -2014, 11));
        Assert.assertEquals(-1, readMonthMeasureCounts(null, 2014, 11));

        Assert.assertEquals(0, readMonthMeasureCounts(account, -2014, -11));
        Assert.assertEquals(0, readMonthMeasureCounts(account, -2014, 11));
        Assert.assertEquals(0, readMonthMeasureCounts(account, 2014, -11));
    }

    private int readMonthMeasureExceptionCounts(Account account, int year,
                                                int month) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.readMonthMeasureExceptionCounts(year, month);
    }

    public void testReadMonthMeasureExceptionCounts() {
        // Same split as the measure counts: -1 without an account, 0 with it for an invalid year
        // or month.
        Assert.assertEquals(-1, readMonthMeasureExceptionCounts(null, -2014, -11));
        Assert.assertEquals(-1, readMonthMeasureExceptionCounts(null, -2014, 11));
        Assert.assertEquals(-1, readMonthMeasureExceptionCounts(null, 2014, -11));
        Assert.assertEquals(-1, readMonthMeasureExceptionCounts(null, 2014, 11));

        Assert.assertEquals(0, readMonthMeasureExceptionCounts(account, -2014, -11));
        Assert.assertEquals(0, readMonthMeasureExceptionCounts(account, -2014, 11));
        Assert.assertEquals(0, readMonthMeasureExceptionCounts(account, 2014, -11));
    }

    private BloodSugar queryMax(Account account, long time, long tag) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.queryMax(time, tag);
    }

    public void testQueryMax() {
        long measureTime = System.currentTimeMillis();
        // measureTime / 1000 turns milliseconds into seconds, and the tag is a count of seconds: 7
        // * 24 * 3600 = 604800 (one week) and 30 * 24 * 3600 = 2592000 (30 days), which fits in
        // int before widening to long. For the week, the result must be non-null with a null
        // sugar.
        BloodSugar queryMax = queryMax(account, measureTime / 1000, 7 * 24 * 3600);
        Assert.assertEquals(null, queryMax.getSugar());

        queryMax = queryMax(account, measureTime / 1000, 30 * 24 * 3600);
        // The 30-day query must find 10.27. assertEquals compares boxed Float objects, so the
        // value must match exactly. Both checks depend on when the test runs, since the time
        // passed is the current time.
        Assert.assertEquals(10.27f, queryMax.getSugar());
    }

    private BloodSugar queryMin(Account account, long time, long tag) {
        bloodSugarCache.setAccountAttached(account);
        return bloodSugarCache.queryMin(time, tag);
    }

    public void testQueryMin() {
        long measureTime = System.currentTimeMillis();
        // Mirrors testQueryMax for the minimum: null sugar over one week and 6.0 over 30 days,
        // both counted from the current time.
        BloodSugar queryMin = queryMin(account, measureTime / 1000, 7 * 24 * 3600);
        Assert.assertEquals(null, queryMin.getSugar());

        queryMin = queryMin(account, measureTime / 1000, 30 * 24 * 3600);
        Assert.assertEquals(6.0f, queryMin.getSugar());
    }

}
