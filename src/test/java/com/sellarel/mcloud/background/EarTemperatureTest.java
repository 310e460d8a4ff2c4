package com.sellarel.mcloud.background;

import android.app.Application;

import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioResultAnalyzer;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EarTemperatureTest {

	/** J8: the thermometer in the jack answers the played commands, its reading comes out of EarTemperatureCommunicater. */
	@Test
	public void measuresThroughTheJack() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.EAR.on(true);
		Devices.EAR.temperature = 37.25;
		client.send(1, 3, 1, null);
		client.await(100, 1012, 30);
		client.command(3, 2);
		assertEquals("37.25", ServiceClient.detail(client.await(200, 2, 30)));
		client.close(3);
	}

	/** Something silent in the jack: after three tries AudioWorker's timeout reaches the client as 1013 for the thermometer. */
	@Test
	public void reportsNoAnswer() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.FETAL.on(true);
		client.send(1, 3, 1, null);
		assertEquals(3, client.await(100, 1013, 60).arg1);
		client.close(3);
	}


	/** The jack's packets: one with a wrong check or cut short is dropped. */
	@Test
	public void dropsBadPackets() {
		List<Short> packet = new ArrayList<Short>();
		for (byte b : ServiceClient.frame(0x02, 0x04, 0, 36, 52)) {
			packet.add((short) (b & 0xFF));
		}
		AudioResultAnalyzer analyzer = new AudioResultAnalyzer();
		assertEquals(36, analyzer.analyzeDataFrame(new AudioDecodeResult(0, packet)).data[0]);
		assertNull(analyzer.analyzeDataFrame(new AudioDecodeResult(0, packet.subList(0, 13))));
		packet.set(14, (short) 0);
		assertNull(analyzer.analyzeDataFrame(new AudioDecodeResult(0, packet)));
	}

}
