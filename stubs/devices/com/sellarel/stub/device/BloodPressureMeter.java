package com.sellarel.stub.device;

/**
 * Stand-in for the blood-pressure meter (classic Bluetooth, "mCloud-P"): on start it inflates the
 * cuff, sending its pressure as it rises (two frames a second apart, up to 30 mmHg above the
 * systolic value), then answers with the reading it is given, or an error or flat-battery frame
 * when fault is set. Two, as the app takes a frame other than the reading as no answer to its start
 * and sends the start again, three times at most; a meter already measuring takes no second start.
 */
public class BloodPressureMeter extends Device {
	public int systolic = 120, diastolic = 80, pulse = 72;
	/** 0 a reading, 1 a device error, 2 a flat battery. */
	public int fault;
	private int serial;
	private volatile boolean measuring;

	BloodPressureMeter() {
		super("mCloud-P01", "00:11:22:33:44:01", Kind.CLASSIC);
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		switch (cmd) {
		case 0x31:
			say(0x91, id(0x03, serial++));
			break;
		case 0x32:
			if (!measuring) {
				measuring = true;
				Devices.later(1000, () -> inflate(1));
			}
			break;
		case 0x33:
			measuring = false;
			say(0x93, 0x03, serial++);
			break;
		}
	}

	/** The cuff's pressure at this step (0x82), or after the last the reading (0x92); stop or off ends it. */
	private void inflate(int step) {
		measuring &= on;
		if (!measuring) {
			return;
		}
		if (step <= 2 && fault == 0) {
			int pressure = (systolic + 30) * step / 2;
			say(0x82, 0x03, serial++, pressure >> 8, pressure & 0xFF);
			Devices.later(1000, () -> inflate(step + 1));
			return;
		}
		measuring = false;
		int[] reading = { systolic, diastolic, pulse };
		if (fault > 0) {
			reading = fault == 1 ? new int[] { 0x1100, 0x1100, 0x1100 } : new int[] { 0x5500, 0x5500, 0x5500 };
		}
		say(0x92, 0x03, serial++, reading[0] >> 8, reading[0] & 0xFF, reading[1] >> 8, reading[1] & 0xFF,
				reading[2] >> 8, reading[2] & 0xFF);
	}
}
