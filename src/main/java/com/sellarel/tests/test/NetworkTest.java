/*
 * Starts the network client with the test's application context and sends a task-list request with
 * an empty argument from a background thread.
 */
package com.sellarel.tests.test;

import android.app.Application;
import android.test.ApplicationTestCase;

import com.sellarel.mcloud.network.NetworkClient;

public class NetworkTest extends ApplicationTestCase<Application> {

	/**
	 * No-argument constructor that the test runner uses when it creates the case reflectively.
	 */
	public NetworkTest() {
		super(Application.class);
	}

	public NetworkTest(Class<Application> applicationClass) {
		super(applicationClass);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		NetworkClient.init(getContext());
	}

	public void testApi() {
		// The thread is not joined and nothing is asserted, so the test method returns before the
		// request finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetworkClient.getInstance().requestTaskList("");
			}
		}).start();
	}

}
