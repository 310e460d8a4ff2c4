/*
 * Checks the oximeter path two ways. The first test goes end to end through ServiceClient; the
 * second feeds frames straight into BOProtocal. It checks how a split frame is buffered and how a
 * frame with no finger gives a message instead of values and wave.
 */
package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.bloodoxygen.BOProtocal;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BloodOxygenTest {

	/** J4: the oximeter is found, connects, and its SpO2 and pulse come out of BOProtocal. */
	@Test
	public void measuresThroughTheService() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.OXIMETER.on(true);
		Devices.OXIMETER.spo2 = 97;
		Devices.OXIMETER.pulse = 66;
		client.send(1, 2, 1, null);
		client.await(100, 1012, 30);
		client.command(2, 2);
		// The first reply is 0;0; only the next one carries the configured spo2 and pulse.
		assertEquals("0;0", ServiceClient.detail(client.await(200, 2, 10)));
		assertEquals("97;66", ServiceClient.detail(client.await(200, 2, 10)));
		client.close(2);
	}

	/** A frame cut in two waits for its end; a finger missing gives its message and no wave. */
	@Test
	public void readsFrames() {
		BOProtocal protocol = new BOProtocal();
		byte[] frame = ServiceClient.frame(0xA2, 0x01, 7, 98, 70, 5, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		// The first 12 bytes alone give null, because the protocol waits for the rest of the
		// frame.
		assertNull(protocol.unpack(2, Arrays.copyOf(frame, 12)));
		// The remainder completes the frame and gives two replies: "spo2;pulse" and then the ten
		// wave bytes, each followed by a space.
		Reply[] replies = protocol.unpack(2, Arrays.copyOfRange(frame, 12, frame.length));
		assertEquals("98;70", new String(replies[0].detail));
		assertEquals("1 2 3 4 5 6 7 8 9 10 ", new String(replies[1].detail));
		// With 0x21 and all-zero data, a single reply with the insert-finger message comes back
		// and no wave reply.
		replies = protocol.unpack(2, ServiceClient.frame(0xA2, 0x21, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		assertEquals(1, replies.length);
		assertEquals("请将手指插入血氧仪", new String(replies[0].detail));
	}

}
