/*
 * Checks the order in which GetAccountTask hands out its result and what a rejected token does.
 * Each run wires a ProcessNewItemsTaskHost and two TaskHosts that append tags to the shared calls
 * list, executes the task and waits for the plain host. In the first run, the database callback
 * comes off the main looper, then the cache callback, then the priority host before the plain
 * host, each with error code 0. After Store.login for the same account id, only the two hosts
 * report, with 40002. The app then reaches LoginActivity and the permission reads as kicked off.
 */
package com.sellarel.cloud.base.task;

import android.os.Looper;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A controller's task hands new items to the caches before its hosts; a token kicked by another login logs out. */
@RunWith(RobolectricTestRunner.class)
public class CloudTaskTest {

	/**
	 * Synchronized because the database callback is expected to append from a thread other than
	 * the main looper while the test thread reads.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Each host records its name with the error code, so the list shows order and outcome at once,
	 * e.g. "host 0".
	 */
	private TaskHost host(final String name) {
		return new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				calls.add(name + " " + result.getErrorCode());
			}
		};
	}

	private void run(Account account) {
		// Cleared so each run's assertion sees only that run's calls.
		calls.clear();
		GetAccountTask task = new GetAccountTask(account, null);
		task.setProcessNewItemsTaskHost(new ProcessNewItemsTaskHost<Account>() {

			@Override
			public void onBackgroundDBChanged(List<Account> items) {
				// The tag tells which thread ran the callback; the first assertion expects plain
				// "db".
				calls.add(Looper.myLooper() == Looper.getMainLooper() ? "db on main" : "db");
			}

			@Override
			public void onPostExecuteCacheChanged(List<Account> items) {
				calls.add("cache");
			}
		});
		task.setPriorityHost(host("priority"));
		task.setTaskHost(host("host"));
		task.execute();
		// The result of until is not checked; a timeout shows up as a mismatch in the following
		// list assertion.
		Host.until(() -> calls.toString().contains("host"), 10000);
	}

	@Test
	public void newItemsReachTheCachesBeforeTheHostsAndAKickedTokenLogsOut() {
		Host.start();
		Account account = Host.login("13900000001", "secret1");
		Host.launch(MainActivity.class);
		run(account);
		assertEquals("[db, cache, priority 0, host 0]", calls.toString());

		// A second server-side login for the same id, which the next run's request meets with
		// 40002 and no item callbacks.
		Store.login(account.getId());
		run(account);
		assertEquals("[priority 40002, host 40002]", calls.toString());
		assertTrue(Host.until(() -> Host.current() instanceof LoginActivity, 10000));
		assertTrue(AccountProxy.getPermission().isKickOffed());
	}
}
