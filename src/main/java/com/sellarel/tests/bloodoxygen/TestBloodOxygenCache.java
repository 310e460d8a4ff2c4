/*
 * Instrumentation tests for BloodOxygenCache, run against the database that
 * CloudDatabaseHelper.init opens in setUp. Each private helper first attaches the given account to
 * the one shared cache and then calls the matching read or delete method. Because of this, the
 * account passed last decides what every later call sees. The tests check that a null account
 * yields -1 or null, and that account 2431 yields empty or fixed results.
 */
package com.sellarel.tests.bloodoxygen;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

public class TestBloodOxygenCache extends InstrumentationTestCase {

	private Context context;

	/**
	 * Recreated in setUp before each test method, so an account attached in one test does not
	 * carry over to the next.
	 */
	private BloodOxygenCache bloodOxygenCache;

	private Account account;

	protected void setUp() throws Exception {
		super.setUp();
		context = getInstrumentation().getTargetContext();

		bloodOxygenCache = new BloodOxygenCache();

		account = new Account();
		account.setId(2431);

		CloudDatabaseHelper.init(context);
	}

	private int deleteBloodOxygen(Account account, String measureId) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.deleteBloodOxygen(measureId);
	}

	public void testDeleteBloodOxygen() {
		// With no account every measure id, null included, yields -1. With account 2431 even a
		// null or unknown id yields 0, so these asserts separate "no account" (-1) from "nothing
		// deleted" (0).
		Assert.assertEquals(-1, deleteBloodOxygen(null, null));

		Assert.assertEquals(-1, deleteBloodOxygen(null, "123"));

		Assert.assertEquals(-1, deleteBloodOxygen(null, "1418891156"));

		Assert.assertEquals(0, deleteBloodOxygen(account, null));

		Assert.assertEquals(0, deleteBloodOxygen(account, "238547594"));

	}

	private List<HashMap<String, String>> readStatListByYear(Account account, int year) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readStatListByYear(year);
	}

	public void testReadStatListByYear() {
		List<HashMap<String, String>> readStatListByYear = null;

		Assert.assertEquals(null, readStatListByYear(null, 2011));

		Assert.assertEquals(null, readStatListByYear(null, 2014));

		readStatListByYear = readStatListByYear(account, 2018);

		// For 2018 the list must hold 12 maps, each with all_count and exception_count as numeric
		// strings equal to 0. A missing key makes Integer.valueOf throw instead of failing the
		// assert.
		Assert.assertEquals(12, readStatListByYear.size());

		for (HashMap<String, String> map : readStatListByYear) {
			Assert.assertEquals(0, Integer.valueOf(map.get("all_count")).intValue());
			Assert.assertEquals(0, Integer.valueOf(map.get("exception_count")).intValue());
		}

	}

	private List<BloodOxygen> readMonthlyLimitData(Account account, Integer year, Integer month) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readMonthlyLimitData(year, month);
	}

	public void testReadMonthlyLimitData() {
		Assert.assertEquals(null, readMonthlyLimitData(null, 2014, 12));
		// With an account attached, a negative year and month must give an empty list rather than
		// null, unlike the null-account case above.
		Assert.assertEquals(0, readMonthlyLimitData(account, -2013, -12).size());
	}

	private List<BloodOxygen> readMonthlyAllData(Account account, Integer year, Integer month) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readMonthlyAllData(year, month);
	}

	public void testReadMonthlyAllData() {
		Assert.assertEquals(null, readMonthlyAllData(null, 2015, 3));
	}

	private List<HashMap<String, String>> readStatListByMonth(Account account, Integer year, Integer month) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readStatListByMonth(year, month);
	}

	public void testReadStatListByMonth() {
		Assert.assertEquals(null, readStatListByMonth(null, 2015, 3));
	}

	private BloodOxygen readYearMonthMinOxygen(Account account, Integer year, Integer month) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readYearMonthMin(year, month);
	}

	public void testReadYearMonthMinOxygen() {
		// Nothing is written before this read, so the expected oxygen 91 and rate 71 depend on
		// data already held for account 2431 in March 2015.
		BloodOxygen b = readYearMonthMinOxygen(account, 2015, 3);
		Assert.assertNotNull(b);
		Assert.assertNotNull(b.getOxygen());
		Assert.assertNotNull(b.getRate());
		Assert.assertEquals(91, b.getOxygen().intValue());
		Assert.assertEquals(71, b.getRate().intValue());
	}

	private int readMonthMeasureCounts(Account account, int year, int month, int type) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readMonthMeasureCounts(year, month);

	}

	public void testReadMonthMeasureCounts() {
		Assert.assertEquals(-1, readMonthMeasureCounts(null, 2015, 3, 0));
		Assert.assertEquals(-1, readMonthMeasureCounts(null, 2015, 3, 1));
	}

	private Long readFirstMeasureTime(Account account) {
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenCache.readFirstMeasureTime();
	}

	public void testReadFirstMeasureTime() {
		Assert.assertEquals(null, readFirstMeasureTime(null));

		Assert.assertNull(readFirstMeasureTime(null));
		Assert.assertNotNull(account);
		// longValue throws if the attached account yields null, so in that case this fails with an
		// exception rather than an assertion message.
		Assert.assertEquals(1305802974, readFirstMeasureTime(account).longValue());
	}

}
