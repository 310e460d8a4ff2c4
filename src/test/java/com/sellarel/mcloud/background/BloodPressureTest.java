package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.bloodpressure.BPProtocal;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BloodPressureTest {

	/** J3: the meter is found over classic Bluetooth and its reading comes out of BPProtocal. */
	@Test
	public void measuresThroughTheService() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.BLOOD_PRESSURE.on(true);
		Devices.BLOOD_PRESSURE.systolic = 135;
		client.send(1, 1, 1, null);
		client.await(100, 1012, 30);
		client.command(1, 2);
		assertEquals("135;80;72", ServiceClient.detail(client.await(200, 2, 10)));
		client.close(1);
	}

	/** A command the meter ignores: after three tries BTCommunicator answers status -1. */
	@Test
	public void timesOut() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.BLOOD_PRESSURE.on(true);
		client.send(1, 1, 1, null);
		client.await(100, 1012, 30);
		client.command(1, 5);
		assertEquals(-1, ServiceClient.status(client.await(200, 5, 30)));
		client.close(1);
	}


	/** A reading, an error triple and a flat-battery triple, each a frame of its own. */
	@Test
	public void readsErrorFrames() {
		BPProtocal protocol = new BPProtocal();
		assertEquals("120;80;72", new String(protocol.unpack(2, ServiceClient.frame(0x92, 3, 0, 0, 120, 0, 80, 0, 72))[0].detail));
		Reply error = protocol.unpack(2, ServiceClient.frame(0x92, 3, 0, 0x11, 0, 0x11, 0, 0x11, 0))[0];
		assertEquals(1, error.status);
		assertEquals("设备异常，请重新测量", new String(error.detail));
		Reply battery = protocol.unpack(2, ServiceClient.frame(0x92, 3, 0, 0x55, 0, 0x55, 0, 0x55, 0))[0];
		assertEquals("电池电量不足，请更换电池", new String(battery.detail));
	}

}
