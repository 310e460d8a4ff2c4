/*
 * Checks device number 6 two ways: through the service, and through EcgProtocal's framing alone.
 * The service test scans, takes an address from the found reply, opens by it and asks for the id
 * and a status. The framing test packs one request and compares its hex form, then feeds a reply
 * split in two and a reply with a bad check byte. unpack keeps an incomplete frame between calls,
 * so the order of the calls matters.
 */
package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.ecg.EcgProtocal;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HolterTest {

	/** J11: the recorder is found by a BLE scan, opened by its address, and answers through EcgProtocal. */
	@Test
	public void answersThroughTheService() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.HOLTER.on(true);
		Devices.HOLTER.id = 654321;
		// Opening with a null obj starts the scan instead of a connection.
		client.send(1, 6, 0, null);
		// The found reply's detail is a String read out of the reply map.
		String found = (String) ((Map<?, ?>) client.await(100, 1003, 10).obj).get("detail");
		// Everything after the first '|' is passed as obj. Without a '|', indexOf gives -1 and
		// substring(0) passes the whole string.
		client.send(1, 6, 0, found.substring(found.indexOf('|') + 1));
		client.await(100, 1012, 30);
		client.command(6, 3);
		// The detail is a byte array whose int from offset 0 must equal the id set at 103.
		assertEquals(654321, IOUtils.byteArrayToInt2((byte[]) ServiceClient.detail(client.await(200, 3, 10)), 0));
		client.command(6, 10);
		// Type 10 is checked only by its status of 1.
		assertEquals(1, ServiceClient.status(client.await(200, 10, 10)));
		client.close(6);
	}

	/** EcgProtocal's frames: a request packed with its check; a reply cut in two, one with a wrong check dropped. */
	@Test
	public void readsFrames() {
		EcgProtocal protocol = new EcgProtocal();
		// Command 0x39 with four data bytes; pack adds the framing and check.
		byte[] request = protocol.pack(new Request(0x39, new byte[] { 0, 0, 1, 60 }));
		// The whole packed frame is compared as one hex string, so any change to padding, length,
		// check or end byte fails.
		assertEquals("AAAAAAAAAAAAAAAB0005390000013CFB7E", IOUtils.bytesToHexString(request));
		// The check byte is 0xFF xor the command xor each data byte, here 0xFF ^ 9 ^ 80.
		byte[] reply = { (byte) 0xAA, (byte) 0xAB, 0, 3, 9, 0, 80, (byte) (0xFF ^ 9 ^ 80), 0x7E };
		// With only the first five bytes, unpack has no complete frame and returns null.
		assertNull(protocol.unpack(9, Arrays.copyOf(reply, 5)));
		// The remaining bytes complete the frame kept from 122, so one Reply comes out with
		// command 9 and data 80.
		Reply battery = protocol.unpack(9, Arrays.copyOfRange(reply, 5, reply.length))[0];
		assertEquals(9, battery.command);
		assertEquals(80, battery.detail[0]);
		// Raising the check byte by one makes it disagree with 0xFF ^ 9 ^ 80, and the frame is
		// dropped.
		reply[7]++;
		assertNull(protocol.unpack(9, reply));
		// Asserted only as the value isIgnore gives for 9 and 54.
		assertTrue(protocol.isIgnore(9, 54));
	}

}
