/*
 * Builds a new fetal-heart controller in setUp, so each test method would start from its own
 * instance.
 */
package com.sellarel.tests.fetalheart;

import android.test.InstrumentationTestCase;

import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartController;

public class TestFetalHeartController extends InstrumentationTestCase {

	private FetalHeartController controller;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		controller = new FetalHeartController();
	}
}
