package com.sellarel.stub.device;

/**
 * Stand-in for the blood-pressure meter (classic Bluetooth, "mCloud-P"): on start it answers with
 * the reading it is given, or an error or flat-battery frame when fault is set.
 */
public class BloodPressureMeter extends Device {
	public int systolic = 120, diastolic = 80, pulse = 72;
	/** 0 a reading, 1 a device error, 2 a flat battery. */
	public int fault;
	private int serial;

	BloodPressureMeter() {
		super("mCloud-P01", "00:11:22:33:44:01", Kind.CLASSIC);
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		int[] reading = { systolic, diastolic, pulse };
		if (fault > 0) {
			reading = fault == 1 ? new int[] { 0x1100, 0x1100, 0x1100 } : new int[] { 0x5500, 0x5500, 0x5500 };
		}
		switch (cmd) {
		case 0x31:
			say(0x91, id(0x03, serial++));
			break;
		case 0x32:
			say(0x92, 0x03, serial++, reading[0] >> 8, reading[0] & 0xFF, reading[1] >> 8, reading[1] & 0xFF,
					reading[2] >> 8, reading[2] & 0xFF);
			break;
		case 0x33:
			say(0x93, 0x03, serial++);
			break;
		}
	}
}
