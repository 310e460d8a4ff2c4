/*
 * Follows one blood-sugar record through the sync with a logged-in account. The record is saved
 * through the result controller and packed under action 1001. The sync uploads it and clears what
 * is pending. After the local table is emptied, the next sync downloads it again by its measure
 * uid. Deleting it packs its record id under 1201, and a last sync leaves the server with none.
 * Every step goes through the helper sync, which keeps calling the controller's
 * getNewItemsFromServer until a result code arrives or the call returns false, and then expects
 * error code 0.
 */
package com.sellarel.cloud.measure;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarResultController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A record saved on the result screen goes up with the sync (packed as added), comes back from
 * the server once the local database is cleared, and a deletion goes up packed by its record id.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncTest {

	private BloodSugarController controller;

	/** Asks until the sync is taken: while one runs (the login starts one) the controller takes no other. */
	private void sync() {
		// -100 marks "no result yet"; onPostExecute replaces it with the task's error code.
		final AtomicInteger code = new AtomicInteger(-100);
		TaskHost host = new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				code.set(result.getErrorCode());
			}
		};
		// The || short-circuits, so no further request is made once a result code has arrived; the
		// whole wait gives up after 10 s.
		assertTrue(Host.until(() -> code.get() != -100 || !controller.getNewItemsFromServer(null, null, host), 10000));
		assertEquals(0, code.get());
		Host.settle(200);
	}

	private JSONArray onServer(Account account) throws Exception {
		// Records come newest first ("desc"), so index 0 is the one just saved.
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "bs", null, null, null, null, null, "desc", null)
				.getResponseResult().getJSONArray("down");
	}

	@Test
	public void savedRecordRoundTrips() throws Exception {
		Host.start();
		Account account = Host.login("13900000004", "secret1");
		controller = (BloodSugarController) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.BS).getCacheController();
		BloodSugarResultController screen = new BloodSugarResultController();
		BloodSugar saved = screen.createBloodSugarByValue("manual", "6.5", System.currentTimeMillis(), true, 1);
		screen.uploadSelfRecord(account, saved, null);
		BloodSugarCache cache = controller.getCache();
		// Before the sync, the pending-add packing (1001) already contains the new record's uid.
		assertTrue(cache.getSourcePacked(1001).contains(saved.getMeasureUID()));

		sync();
		assertEquals(saved.getMeasureUID(), onServer(account).getJSONObject(0).getString("measureuid"));
		// Null here means that after the upload nothing is left pending under 1001.
		assertNull(cache.getSourcePacked(1001));

		// Emptying the local table means the next sync must fetch the record back from the server,
		// found again by its measure uid with sugar 6.5.
		CloudDatabaseHelper.getInstance().getDao(BloodSugar.class).deleteBuilder().delete();
		sync();
		BloodSugar back = cache.queryForMeasureUID(saved.getMeasureUID());
		assertNotNull(back);
		assertEquals(6.5f, back.getSugar(), 0.01f);

		controller.deleteCloudBloodSugar(back, System.currentTimeMillis(), null);
		// The record id that came back from the server is what gets packed for the pending
		// deletion.
		assertEquals(String.valueOf(back.getRecordID()), cache.getSourcePacked(1201));
		sync();
		assertEquals(0, onServer(account).length());
	}
}
