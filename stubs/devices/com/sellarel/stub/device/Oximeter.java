package com.sellarel.stub.device;

/**
 * Stand-in for the pulse oximeter (classic Bluetooth, "mCloud-O"): it acknowledges start with a
 * short frame (no reading yet), then until stop sends the SpO2, pulse and perfusion it is given,
 * with 10 points of pulse wave, five times a second; "no finger" or "battery low" when so set.
 */
public class Oximeter extends Device {
	public int spo2 = 98, pulse = 72, perfusion = 5;
	public boolean finger = true, batteryLow;
	private int serial;
	private volatile boolean measuring;

	Oximeter() {
		super("mCloud-O01", "00:11:22:33:44:02", Kind.CLASSIC);
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		switch (cmd) {
		case 0x31:
			say(0xA1, id(0x01, serial++));
			break;
		case 0x32:
			say(0xA2, 0x01);
			if (!measuring) {
				measuring = true;
				Devices.later(200, this::stream);
			}
			break;
		case 0x33:
			measuring = false;
			say(0xA3, 0x01, serial++);
			break;
		}
	}

	private void stream() {
		measuring &= on;
		if (measuring) {
			int[] frame = { !finger ? 0x21 : batteryLow ? 0x31 : 0x01, ++serial & 0x7F, spo2, pulse, perfusion, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			for (int i = 0; i < 10; i++) {
				frame[5 + i] = (int) (64 + 40 * Math.sin(2 * Math.PI * (serial * 10 + i) * pulse / 60 / 50));
			}
			say(0xA2, frame);
			Devices.later(200, this::stream);
		}
	}
}
