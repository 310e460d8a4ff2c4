/*
 * Instrumentation test that attaches account 6993 to the cache of a
 * BloodOxygenLongHistoryController. It then has the controller fill its expandable-list data for
 * the current time and checks the group and child collections left in that cache.
 */
package com.sellarel.tests.bloodoxygen;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongHistoryController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import junit.framework.Assert;

public class TestBloodOxygenLongHistoryController extends InstrumentationTestCase {

	private Context context;

	private BloodOxygenLongHistoryController bloodOxygenLongHistoryController;

	private Account account;

	protected void setUp() throws Exception {
		super.setUp();
		context = getInstrumentation().getTargetContext();

		bloodOxygenLongHistoryController = new BloodOxygenLongHistoryController();

		account = new Account();
		account.setId(6993);

		CloudDatabaseHelper.init(context);
	}

	public void testFillExpandData() {

		// Attached before fillExpandData so the fill runs for account 6993.
		bloodOxygenLongHistoryController.getCache().setAccountAttached(account);
		bloodOxygenLongHistoryController.fillExpandData(System.currentTimeMillis());

		// Both sizes depend on the time passed above and on the data stored for the account.
		Assert.assertEquals(2, bloodOxygenLongHistoryController.getCache().getGroupData().size());
		Assert.assertEquals(2, bloodOxygenLongHistoryController.getCache().getChildData().size());

	}
}
