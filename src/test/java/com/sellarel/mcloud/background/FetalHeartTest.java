/*
 * Drives the measuring service through ServiceClient for device number 5: it opens the device,
 * starts a measurement, reads the reported rate and records a WAV file. ServiceClient's await
 * consumes each reply it returns, so two replies with the same what/arg2 are read in the order
 * they arrive. The first test checks the rate, the wave and the file's header and size. The second
 * repeats the rate path with the default locale set to German. In both, the device's bpm is set
 * before the open command is sent.
 */
package com.sellarel.mcloud.background;

import android.app.Application;
import android.os.Message;

import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FetalHeartTest {

	/** J10: from the Doppler's sound HrmeasureAudio finds the rate, sends a wave and records a WAV file. */
	@Test
	public void findsTheRate() throws Exception {
		// A fresh client installs the Devices and builds a new service, so earlier tests leave no
		// workers or discoveries behind.
		ServiceClient client = new ServiceClient();
		Devices.FETAL.on(true);
		Devices.FETAL.bpm = 132;
		client.send(1, 5, 1, null);
		// The open reply may take up to 30 real seconds; its detail is not checked, only that it
		// arrives.
		client.await(100, 1012, 30);
		client.command(5, 2);
		// Type 2 answers twice: first with a null detail, then later with the rate. This await
		// consumes the first so that the one at 38 gets the rate.
		assertNull(ServiceClient.detail(client.await(200, 2, 10)));
		// The wave detail is only checked to be text starting with "[".
		assertTrue(((String) ServiceClient.detail(client.await(200, 4, 10))).startsWith("["));
		Message rate = client.await(200, 2, 60);
		// The rate comes as a String, and a reading within 3 of the set 132 passes, so 129 to 135
		// are accepted.
		assertEquals(132, Double.parseDouble((String) ServiceClient.detail(rate)), 3);
		client.command(5, 6);
		// Type 6 answers with the path of the file being recorded.
		File wav = new File((String) ServiceClient.detail(client.await(200, 6, 10)));
		// Lets about a second of real time pass so the recording holds audio before the stop at
		// 43.
		Thread.sleep(1000);
		client.command(5, 3);
		client.await(200, 3, 10);
		// Only the first four bytes of the file are compared.
		byte[] head = Arrays.copyOf(Files.readAllBytes(wav.toPath()), 4);
		assertEquals("RIFF", new String(head));
		// The file must be longer than a 44-byte header plus 44100 bytes, so a header-only file
		// fails.
		assertTrue(wav.length() > 44 + 44100);
		// Closing ends the worker's threads so they do not run into the next test.
		client.close(5);
	}

	/** On a phone set to German (decimal comma) the rate still comes out. */
	@Test
	public void findsTheRateInGerman() throws Exception {
		// The default is saved so the finally block can put it back for later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			ServiceClient client = new ServiceClient();
			Devices.FETAL.on(true);
			Devices.FETAL.bpm = 140;
			client.send(1, 5, 1, null);
			client.await(100, 1012, 30);
			client.command(5, 2);
			assertNull(ServiceClient.detail(client.await(200, 2, 10)));
			// Double.parseDouble does not follow the default locale, so a rate written with a
			// decimal comma would throw here instead of matching 140.
			assertEquals(140, Double.parseDouble((String) ServiceClient.detail(client.await(200, 2, 60))), 3);
			client.close(5);
		} finally {
			// Restored even when an assertion fails.
			Locale.setDefault(locale);
		}
	}
}
