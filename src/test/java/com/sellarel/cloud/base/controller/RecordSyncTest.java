package com.sellarel.cloud.base.controller;

import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenInputController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A saved record goes up with the sync, comes back once the local data is gone, and its deletion reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class RecordSyncTest {

	private static void sync(BloodOxygenController controller) {
		final AtomicInteger code = new AtomicInteger(-100);
		controller.getNewItemsFromServer(null, null, new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				code.set(result.getErrorCode());
			}
		});
		assertTrue(Host.until(() -> code.get() != -100, 10000));
		assertEquals(0, code.get());
	}

	@Test
	public void savedRecordIsUploadedComesBackAfterTheLocalDataIsClearedAndItsDeletionIsSynced() {
		Host.start();
		Account account = Host.login("13900000002", "secret1");
		BloodOxygenController controller = (BloodOxygenController) ModuleProxy.findModule("oxy").getCacheController();
		BloodOxygenCache cache = controller.getCache();
		BloodOxygenInputController input = new BloodOxygenInputController();
		BloodOxygen saved = input.createItemByValue("input", 97, 70, null, false, System.currentTimeMillis());
		ContactPerson me = new ContactPerson();
		me.setContactPersonID(account.getId());
		input.saveRecord(me, saved, null);
		String uid = saved.getMeasureUID();

		sync(controller);
		BloodOxygen uploaded = cache.queryForMeasureUID(uid);
		assertNotNull(uploaded.getRecordID());
		assertEquals(1000, uploaded.getActionFlag().intValue());

		cache.delete(uploaded);
		controller.clearCache();
		sync(controller);
		BloodOxygen back = cache.queryForMeasureUID(uid);
		assertEquals(97, back.getOxygen().intValue());
		assertEquals(uid, cache.get(0).getMeasureUID());

		controller.deleteCloudBloodOxygen(back, back.getMeasureTime(), null);
		sync(controller);
		assertNull(cache.queryForMeasureUID(uid));
		sync(controller);
		assertNull(cache.queryForMeasureUID(uid));
	}
}
