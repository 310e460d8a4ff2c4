package com.sellarel.mcloud.background;

import android.app.Application;
import android.os.Message;

import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BloodSugarTest {

	/** J9: after its id the meter is told to measure; strip, blood, then its reading come out of BloodSugarCommunicater. */
	@Test
	public void measuresThroughTheJack() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.GLUCOSE.on(true);
		Devices.GLUCOSE.glucose = 6.8;
		client.send(1, 4, 1, null);
		client.await(100, 1012, 30);
		assertEquals(0x15, ServiceClient.status(client.await(200, 2, 30)));
		assertEquals(0x25, ServiceClient.status(client.await(200, 2, 30)));
		Message result = client.await(200, 2, 30);
		assertEquals(0x55, ServiceClient.status(result));
		assertEquals("6.8mmol/L", ServiceClient.detail(result));
		client.close(4);
	}

	/** Something silent in the jack: CommunicateManager's "no answer" (73) reaches the client as 1013 for the meter. */
	@Test
	public void reportsNoAnswer() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.FETAL.on(true);
		client.send(1, 4, 1, null);
		assertEquals(4, client.await(100, 1013, 60).arg1);
		client.close(4);
	}

}
