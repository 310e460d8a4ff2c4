/*
 * Instrumentation test that attaches an account with id 2395 to a BloodOxygenController in setUp,
 * then reads getDownSeries from the controller's cache, logs it and checks it against a fixed
 * value.
 */
package com.sellarel.tests;

import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;

import junit.framework.Assert;

public class TestSeries extends InstrumentationTestCase {
	
	protected void setUp() throws Exception {
		super.setUp();
		Account account=new Account();
		account.setId(2395);
		controller.setAccountAttached(account);
	}
	
	
	public void testSeries(){
		long series=controller.getCache().getDownSeries();
		Log.d("series", "==>"+series);
		Assert.assertEquals(series, 1452738291L);
	}
	
	
	/**
	 * Built when the test instance is constructed, so it already exists when setUp attaches the
	 * account.
	 */
	BloodOxygenController controller=new BloodOxygenController();
	
	
	
}
