/*
 * Instrumentation test for BloodOxygenDetailController.getMeasureBloodOxygen, which looks up a
 * blood-oxygen record by measure id after setUp initialises the database.
 */
package com.sellarel.tests.bloodoxygen;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenDetailController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import junit.framework.Assert;

public class TestBloodOxygenDetailController extends InstrumentationTestCase {
	private Context context;

	private Account account;

	private BloodOxygenDetailController bloodOxygenDetailController;

	/**
	 * Never assigned in this class, so it stays null, and the first assertion expects null for the
	 * given measure id.
	 */
	private BloodOxygen bloodOxygen;

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		context = getInstrumentation().getTargetContext();
		account = new Account();
		account.setId(6993);

		bloodOxygenDetailController = new BloodOxygenDetailController();

		CloudDatabaseHelper.init(context);

	}

	private BloodOxygen getMeasureBloodOxygen(String measureId) {
		return bloodOxygenDetailController.getMeasureBloodOxygen(measureId);
	}

	public void testGetMeasureBloodOxygen() {
		Assert.assertEquals(bloodOxygen, getMeasureBloodOxygen("20150202150257023782"));
		// A null measure id must also yield null rather than throw.
		Assert.assertEquals(null, getMeasureBloodOxygen(null));
	}

}
