/*
 * Drives the basal thermometer device through ServiceClient: it connects, reads one stored
 * reading, clears the readings and reads again. The second read has an empty detail.
 */
package com.sellarel.mcloud.background;

import android.app.Application;

import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasalTemperatureTest {

	/** J13: the thermometer's readings come out of TWorker, and once cleared none are left. */
	@Test
	public void readsAndClearsTheReadings() throws Exception {
		ServiceClient client = new ServiceClient();
		Devices.BASAL.on(true);
		Calendar time = Calendar.getInstance();
		// Seconds are left as Calendar.getInstance set them; the expected detail shows only
		// minutes, so they do not matter.
		time.set(2016, Calendar.MARCH, 15, 6, 30);
		Devices.BASAL.readings.put(time.getTimeInMillis(), 36.45);
		client.send(1, 8, 0, null);
		client.await(100, 1012, 30);
		client.command(8, 2);
		// The detail joins the reading's time, to the minute, and its temperature with a comma.
		assertEquals("2016-03-15 06:30,36.45", ServiceClient.detail(client.await(200, 2, 10)));
		client.command(8, 3);
		client.await(200, 3, 10);
		client.command(8, 2);
		// After command 3 the same read returns an empty detail.
		assertEquals("", ServiceClient.detail(client.await(200, 2, 10)));
		client.close(8);
	}
}
