package com.sellarel.stub.device;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for a measuring device (host side, not in the app): Devices puts it on Robolectric's
 * Bluetooth, BLE or audio shadows. It hears the app's bytes (hear) and answers through the link
 * the app opened (say). The frames are the app's: AA x7, AB, LEN, CMD, DATA.., CHK, 7E, where LEN
 * counts CMD and DATA and CHK is 0xFF xor them.
 */
public abstract class Device {
	public enum Kind { CLASSIC, BLE, JACK }

	public final String name, address;
	final Kind kind;
	volatile boolean on;
	volatile Link link;
	private byte[] heard = new byte[0];

	interface Link {
		void send(byte[] bytes) throws Exception;
	}

	Device(String name, String address, Kind kind) {
		this.name = name;
		this.address = address;
		this.kind = kind;
	}

	/** Switched on: in range of the phone, or its plug in the jack. */
	public void on(boolean on) {
		this.on = on;
		Devices.changed(this);
	}

	/** Bytes from the app; each whole command frame goes to onCommand (cmd, the bytes after it). */
	synchronized void hear(byte[] bytes) {
		heard = Arrays.copyOf(heard, heard.length + bytes.length);
		System.arraycopy(bytes, 0, heard, heard.length - bytes.length, bytes.length);
		for (int i = 1; i < heard.length; i++) {
			int n = i + 1 < heard.length ? heard[i + 1] & 0xFF : 0;
			if (heard[i] == (byte) 0xAB && heard[i - 1] == (byte) 0xAA && n > 0 && i + 2 + n < heard.length) {
				onCommand(heard[i + 2] & 0xFF, Arrays.copyOfRange(heard, i + 3, i + 2 + n));
				heard = Arrays.copyOfRange(heard, i + 3 + n, heard.length);
				i = 0;
			}
		}
	}

	abstract void onCommand(int cmd, byte[] data);

	/** Answers with one frame: CMD, then the bytes (each an int 0-255). */
	void say(int cmd, int... data) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int chk = 0xFF ^ cmd;
		frame.write(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0xAB, (byte) (data.length + 1), (byte) cmd }, 0, 10);
		for (int d : data) {
			frame.write(d);
			chk ^= d & 0xFF;
		}
		frame.write(chk);
		frame.write(0x7E);
		send(frame.toByteArray());
	}

	/** Sends bytes over the link a little later, as a device answers. */
	void send(final byte[] bytes) {
		Devices.later(30, new Runnable() {
			@Override
			public void run() {
				try {
					if (link != null) {
						link.send(bytes);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** The 6 id bytes the app shows as a date and batch: 2016-03-15, batch 2, number 300. */
	static int[] id(int... before) {
		int[] out = Arrays.copyOf(before, before.length + 6);
		System.arraycopy(new int[] { 16, 3, 15, 2, 1, 44 }, 0, out, before.length, 6);
		return out;
	}
}
