/*
 * Connects to the Holter device through ServiceClient and sends numbered commands with ask. Each
 * returned frame is parsed with its reader (MachineState, VRG, Event, HeartRate, EcgSlice,
 * RRParams, Record) and checked against the device's setup. The helper at builds request time
 * stamps with EcgTimeStamp. The second test fixes the time stamp layout with worked numbers.
 */
package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.RRParams;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ECG structures' byte readers on the frames the Holter stand-in answers through the service
 * and EcgWorker, and the recorder's time stamps (30-s segment in the high half).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcgFramesTest {

	/**
	 * Sends the command with arg 2 and a "data" payload, then returns the detail of the reply
	 * whose code equals the command.
	 */
	private static byte[] ask(ServiceClient client, int command, byte[] data) throws Exception {
		Map<String, byte[]> params = new HashMap<String, byte[]>();
		params.put("data", data);
		client.send(2, 6, command, params);
		return (byte[]) ServiceClient.detail(client.await(200, command, 10));
	}

	/**
	 * ORs the step into byte 3 of the time stamp's byte array.
	 */
	private static byte[] at(long ms, int step) {
		byte[] stamp = IOUtils.intToByteArray(EcgTimeStamp.getTimeStampByGap(ms));
		stamp[3] |= step;
		return stamp;
	}

	@Test
	public void theReadersReadTheRecordersFrames() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.HOLTER.on(true);
		Devices.HOLTER.heartRate = 80;
		Devices.HOLTER.startedMsAgo = 125000;
		Devices.HOLTER.events.clear();
		Devices.HOLTER.records.clear();
		// One event at 45000 ms, with the type and feel that the Event reader must return.
		Devices.HOLTER.events.add(new int[] { 45000, 0x4000000, 2 });
		client.send(1, 6, 0, null);
		String found = (String) ServiceClient.detail(client.await(100, 1003, 10));
		client.send(1, 6, 0, found.substring(found.indexOf('|') + 1));
		client.await(100, 1012, 30);
		ask(client, 10, null);
		long started = System.currentTimeMillis() / 1000 - 125;

		MachineState state = MachineState.read(ask(client, 55, null), 0);
		// One second of tolerance covers the clock ticking between setup and the check.
		assertTrue(Math.abs(state.startTime - started) <= 1);
		assertTrue(EcgTimeStamp.getGapByTimeStamp(state.timeStamp) >= 125000);

		byte[] frame = ask(client, 54, at(60000, 0));
		VRG vrg = new VRG(frame, 0, frame.length);
		assertEquals(EcgTimeStamp.getTimeStampByGap(60000), vrg.timeStamp);
		assertEquals(80, vrg.heartRate);
		assertEquals(83, vrg.slice.ecgChanel.length);

		Event[] events = Event.readArray(ask(client, 56, null), 0, 9);
		assertEquals(EcgTimeStamp.getTimeStampByGap(45000), events[0].timeStamp);
		assertEquals(0x4000000, events[0].type);
		assertEquals(2, events[0].feel);

		// Asks from 60000 ms with step 60: the second rate lies 60 s later, at 120000 ms.
		frame = ask(client, 57, at(60000, 60));
		HeartRate[] rates = HeartRate.readArray(frame, 0, frame.length);
		assertEquals(2, rates.length);
		assertEquals(EcgTimeStamp.getTimeStampByGap(120000), rates[1].timeStamp);
		assertEquals(60, rates[1].step);
		assertEquals(80, rates[1].heartRate);

		frame = ask(client, 58, at(30000, 0));
		EcgSlice slice = EcgSlice.read(frame, 0, frame.length);
		assertEquals(3, slice.type);
		assertEquals(90, slice.ecgChanel.length);

		frame = ask(client, 59, new byte[2]);
		// At 80 bpm the average RR interval is 60000 / 80 = 750 ms.
		assertEquals(750f, RRParams.read(frame, 0, frame.length).RRIntervalAvg, 1f);

		client.command(6, 11);
		// Command 11 must answer status 1 before the record list is read.
		assertEquals(1, ServiceClient.status(client.await(200, 11, 10)));
		frame = ask(client, 15, IOUtils.shortToByteArray((short) 0));
		Record record = Record.readArray(frame, 0, frame.length)[0];
		// The record's start time must match the recording start, and its duration must be at
		// least the 125 s elapsed.
		assertTrue(Math.abs(record.getMeasureTime() - started) <= 1);
		assertTrue(record.getRecordDuration() >= 125);
		client.close(6);
	}

	@Test
	public void aTimeStampCountsThirtySecondSegmentsInItsHighHalf() {
		// 90000 ms is three 30-s segments, so the high 16 bits hold 3.
		assertEquals(3, EcgTimeStamp.getTimeStampByGap(90000) >> 16);
		// 120000 ms is exactly four segments, so the low 17 bits are all zero.
		assertEquals(0, EcgTimeStamp.getTimeStampByGap(120000) & 0x1FFFF);
		assertEquals(1000, EcgTimeStamp.getGapByTimeStamp(EcgTimeStamp.getTimeStampByGap(1000)));
		// 3 << 15 is one and a half of 1 << 16, which reads back as 30000 + 15000 = 45000 ms.
		assertEquals(45000, EcgTimeStamp.getGapByTimeStamp(3 << 15));
		// 3725000 ms is 1 h 2 min 5 s.
		assertEquals("01:02:05", EcgTimeStamp.getTimeStringShort(3725000));
	}
}
