/*
 * Runs CommonResultDetailRecoTask three times against a stub server: with a logged-in token, after
 * logout, and at a refused port. Each host records what it receives, in order. Every run needs the
 * progress dialog to be showing right after execute and gone once results arrive. The hosts assert
 * that delivery happens on the main looper. The expected strings fix the order (priority host
 * before task host), the task id 4097 and each case's error code.
 */
package com.sellarel.framework.task;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sellarel.cloud.measure.CommonResultDetailRecoTask;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.stub.server.Store;
import com.sellarel.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A task run from a screen: progress, server call, result to the hosts on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {

	/**
	 * All callbacks are logged here; run stops polling once this list is non-empty, and each
	 * scenario clears it first.
	 */
	private final List<String> calls = new ArrayList<>();

	/**
	 * Each host logs "name+taskId:errorCode" and, on success, the url of the first article in the
	 * response.
	 */
	private TaskHost host(final String name) {
		return new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				// A result delivered off the main thread fails the test here.
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				calls.add(name + taskId + ":" + result.getErrorCode());
				if (result.getErrorCode() == 0)
					calls.add(((NetworkClientResult) result).getResponseResult().optJSONArray("articles").optJSONObject(0).optString("url"));
			}
		};
	}

	private void run(String token) throws InterruptedException {
		CustomDialogProgress progress = new CustomDialogProgress(Robolectric.buildActivity(Activity.class).setup().get(), "loading");
		CommonResultDetailRecoTask task = new CommonResultDetailRecoTask(token, 7, "bs");
		task.setTaskHost(host("host"));
		task.setPriorityHost(host("priority"));
		task.setProgress(progress);
		task.execute();
		// The progress is checked right after execute, before the main looper has been idled.
		assertTrue(progress.isShowing());
		// Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so the
		// posted result gets delivered.
		for (int i = 0; i < 500 && calls.isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void resultReachesPriorityHostThenTaskHost() throws InterruptedException {
		String base = StubServer.start();
		NetworkClientManagerProxy.setBaseUri(base);
		// Adds an empty account and logs it in, which gives the first run a valid token.
		String token = Store.login(Store.addAccount(new JsonObject()).get("id").getAsInt());
		run(token);
		assertEquals("[priority4097:0, " + base + "/knowledge/bs.html, host4097:0, " + base + "/knowledge/bs.html]", calls.toString());

		calls.clear();
		// After logout the same token is rejected, and both hosts see 40001 with no article url.
		Store.logout(token);
		run(token);
		assertEquals("[priority4097:40001, host4097:40001]", calls.toString());

		calls.clear();
		// Nothing listens on port 1, so the call fails to connect and both hosts get 10001.
		NetworkClientManagerProxy.setBaseUri("http://127.0.0.1:1");
		run(token);
		// The base is restored before the assertion so a failure does not leave a broken base for
		// later tests.
		NetworkClientManagerProxy.setBaseUri(base);
		assertEquals("[priority4097:10001, host4097:10001]", calls.toString());
	}
}
