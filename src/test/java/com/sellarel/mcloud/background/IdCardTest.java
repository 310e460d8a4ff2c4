/*
 * Exercises IDCReader and Bluetooth2Helper on the main looper, collecting every message they post
 * to one handler. await picks the first collected message with a given what, letting the looper's
 * clock run between looks. The first test shows that connecting before pairing fails with -2, and
 * that after a search the same connect succeeds and a read returns the card's fields. The second
 * connects by address and reads with the card missing, then with a card that is not an ID card.
 */
package com.sellarel.mcloud.background;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.idcard.IDInfo;
import com.sellarel.mcloud.background.util.IDCReader;
import com.sellarel.stub.device.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdCardTest {
	/**
	 * Filled by the handler and emptied by await.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles the original message once handleMessage
			// returns.
			messages.add(Message.obtain(msg));
		}
	};

	/** J14: an unpaired reader is paired by a search (16385), then connected and the card read. */
	@Test
	public void pairsAndReadsTheCard() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each test installs the Devices into the application before using them.
		Devices.install(app);
		Devices.ID_CARD.on(true);
		Devices.ID_CARD.name = "李四";
		IDCReader reader = new IDCReader(app, handler);
		// With no pairing yet, connect(null) has nothing to open and answers what 1 with -2.
		reader.connect(null);
		assertEquals(-2, await(1).arg1);
		Bluetooth2Helper bonder = new Bluetooth2Helper(handler);
		bonder.init(app);
		// The search pairs the reader; 182 waits for its 16385 message before connecting again.
		bonder.search(DeviceType.ID_CARD, null);
		await(16385);
		reader.connect(null);
		// After pairing, the same null connect succeeds with 0.
		assertEquals(0, await(1).arg1);
		reader.read();
		// Result 0 means the IDInfo in obj holds the name set at 175.
		Message card = await(2);
		assertEquals(0, card.arg1);
		assertEquals("李四", ((IDInfo) card.obj).name);
		assertEquals("110101199001011234", ((IDInfo) card.obj).id);
		// Disconnecting ends the reader before the next test.
		reader.disconnect();
	}

	/**
	 * Looks up to 300 times, each idling the main looper by 100 ms of its clock and sleeping 10 ms
	 * of real time, then fails listing what did arrive.
	 */
	private Message await(int what) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Message m : messages) {
				if (m.what == what) {
					// Removing inside the for-each is safe only because the method returns right
					// away, before the iterator moves on.
					messages.remove(m);
					return m;
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		throw new AssertionError("no message " + what + " in " + messages);
	}

	/** No card on the reader reads again quietly (-1); a card that is no ID card gives -5. */
	@Test
	public void reportsCardErrors() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Devices.install(app);
		Devices.ID_CARD.on(true);
		IDCReader reader = new IDCReader(app, handler);
		// Connects by the device's address, so no pairing search is needed.
		reader.connect(Devices.ID_CARD.address);
		assertEquals(0, await(1).arg1);
		Devices.ID_CARD.card = false;
		reader.read();
		// An empty reader answers what 2 with -1.
		assertEquals(-1, await(2).arg1);
		Devices.ID_CARD.card = true;
		Devices.ID_CARD.idCard = false;
		reader.read();
		// A card that is not an ID card answers -5.
		assertEquals(-5, await(2).arg1);
		// The flag is put back so later reads see an ID card again.
		Devices.ID_CARD.idCard = true;
		reader.disconnect();
	}

}
