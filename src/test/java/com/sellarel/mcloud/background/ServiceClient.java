package com.sellarel.mcloud.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.stub.device.Devices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Talks to MMeasureService as MeasureHelper does (what = command, arg1 = device number, arg2 =
 * type, obj, replyTo) with the device stand-ins installed, and keeps its replies.
 */
class ServiceClient {
	final List<Message> replies = new ArrayList<Message>();
	private final Messenger service;
	private final Messenger me = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain(msg);
			replies.add(copy);
		}
	});

	/** A new service, the factory's workers and discoveries of earlier ones dropped. */
	ServiceClient() {
		Devices.install(RuntimeEnvironment.getApplication());
		for (DeviceType type : DeviceType.values()) {
			if (BFactory.fetchWorker(type) != null) {
				BFactory.fetchWorker(type).uninit();
			}
			BFactory.closeWorker(type);
			BFactory.closeDiscovery(type);
		}
		MMeasureService s = Robolectric.buildService(MMeasureService.class).create().get();
		service = new Messenger(s.onBind(null));
	}

	void send(int command, int device, int type, Object obj) throws RemoteException {
		Message msg = Message.obtain(null, command, device, type, obj);
		msg.replyTo = me;
		service.send(msg);
	}

	/** Sends command 2 with the data map the service hands to the worker. */
	void command(int device, int type) throws RemoteException {
		send(2, device, type, new HashMap<String, byte[]>());
	}

	/** Closes the device (command 3), so that its worker's threads end. */
	void close(int device) throws Exception {
		send(3, device, 0, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Lets time pass until a reply what/arg2 comes, at most seconds of real time: the main looper's
	 * clock runs ten times as fast, the device threads' at their pace.
	 */
	Message await(int what, int arg2, int seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			for (Message m : replies) {
				if (m.what == what && m.arg2 == arg2) {
					replies.remove(m);
					return m;
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		throw new AssertionError("no reply " + what + "/" + arg2 + " in " + replies);
	}

	/** A device frame: AA x7, AB, LEN, CMD, data, CHK (0xFF xor CMD and data), 7E. */
	static byte[] frame(int cmd, int... data) {
		byte[] f = new byte[data.length + 12];
		java.util.Arrays.fill(f, 0, 7, (byte) 0xAA);
		f[7] = (byte) 0xAB;
		f[8] = (byte) (data.length + 1);
		f[9] = (byte) cmd;
		int chk = 0xFF ^ cmd;
		for (int i = 0; i < data.length; i++) {
			f[10 + i] = (byte) data[i];
			chk ^= data[i];
		}
		f[10 + data.length] = (byte) chk;
		f[11 + data.length] = 0x7E;
		return f;
	}

	static Object detail(Message m) {
		return ((Map<?, ?>) m.obj).get("detail");
	}

	static int status(Message m) {
		return (Integer) ((Map<?, ?>) m.obj).get("status");
	}
}
