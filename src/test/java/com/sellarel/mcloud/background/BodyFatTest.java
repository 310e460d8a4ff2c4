package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.mcloud.background.bodyfat.BFProtocal;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BodyFatTest {

	/** J6: the scale is found by a BLE scan, opened by its address, and its 8 values come out of BFProtocal. */
	@Test
	public void weighsThroughTheService() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.SCALE.on(true);
		Devices.SCALE.weight = 70.3;
		client.send(1, 9, 0, null);
		String found = (String) ((Map<?, ?>) client.await(100, 1003, 10).obj).get("detail");
		client.send(1, 9, 0, found.substring(found.indexOf('|') + 1));
		client.await(100, 1012, 30);
		client.command(9, 2);
		assertEquals("70.3:22.5:45.1:55.2:22.9:1450:2.6:6", ServiceClient.detail(client.await(200, 2, 10)));
		client.close(9);
	}

	/** Decode drops a frame with a wrong check and joins one cut in two; mother and baby give "w1", then "w2:difference". */
	@Test
	public void readsFrames() {
		BFProtocal protocol = new BFProtocal();
		byte[] bad = ServiceClient.frame(0x42, 25);
		bad[bad.length - 2]++;
		assertEquals(0, protocol.unpack(2, bad).length);
		byte[] over = ServiceClient.frame(0x42, 25);
		assertEquals(0, protocol.unpack(2, Arrays.copyOf(over, 9)).length);
		assertEquals("over weight", new String(protocol.unpack(2, Arrays.copyOfRange(over, 9, over.length))[0].detail));
		assertEquals("55.5", new String(protocol.unpack(3, ServiceClient.frame(0x43, 9, 2, 43))[0].detail));
		assertEquals("75.5:20.0", new String(protocol.unpack(3, ServiceClient.frame(0x43, 9, 2, 243))[0].detail));
	}

}
