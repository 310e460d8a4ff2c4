/*
 * Instrumentation test for BloodOxygenController.getFristMeasureTime. setUp builds the controller,
 * takes its cache from getCache and initialises the database. The helper then attaches an account
 * on that cache before asking the controller, and the test expects null when no account is
 * attached.
 */
package com.sellarel.tests.bloodoxygen;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

public class TestBloodOxygenController extends InstrumentationTestCase {

	private Context context;

	private BloodOxygenController bloodOxygenController;

	private BloodOxygenCache bloodOxygenCache;

	private Account account;

	protected void setUp() throws Exception {
		context = getInstrumentation().getTargetContext();

		bloodOxygenController = new BloodOxygenController();
		bloodOxygenCache = bloodOxygenController.getCache();

		account = new Account();
		account.setId(2431);

		CloudDatabaseHelper.init(context);
	}

	private Long getFristMeasureTime(Account account) {
		// The account is set on the object returned by getCache, not on the controller itself.
		bloodOxygenCache.setAccountAttached(account);
		return bloodOxygenController.getFristMeasureTime();
	}

	public void testGetFristMeasureTime() {
		assertEquals(null, getFristMeasureTime(null));
	}
}
