package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.mcloud.background.urine.UrineWorker;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrineTest {

	/** J12: the analyser is found by a BLE scan, tells it is idle, tests, and its 11 levels come out of UrineWorker. */
	@Test
	public void testsThroughTheService() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.URINE.on(true);
		Devices.URINE.levels = new int[] { 1, 0, 0, 2, 5, 0, 3, 0, 0, 1, 0 };
		client.send(1, 7, 0, null);
		client.await(100, 1012, 30);
		client.command(7, 1);
		assertEquals(0, ServiceClient.status(client.await(200, 1, 10)));
		client.command(7, 2);
		assertEquals(1, ServiceClient.status(client.await(200, 2, 10)));
		assertEquals("1,0,0,2,5,0,3,0,0,1,0", ServiceClient.detail(client.await(200, 2, 10)));
		client.close(7);
	}

	/** UrineWorker drops a frame with a wrong check. */
	@Test
	public void dropsABadFrame() {
		byte[] bad = ServiceClient.frame(0x42, 0, 1, 0, 0, 2, 5, 0, 3, 0, 0, 1, 0);
		bad[bad.length - 2]++;
		assertEquals(0, new UrineWorker(null, null).unpack(2, bad).length);
	}

}
