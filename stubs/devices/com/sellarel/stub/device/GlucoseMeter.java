package com.sellarel.stub.device;

/**
 * Stand-in for the glucose meter on the headset jack: asked, it gives its id; told to measure, it
 * waits for a strip (status 0x15), for blood (0x25), then gives the reading it is given in
 * hundredths of mmol/L (0x55), or the error it is given (0x90 strip out, 0xA0 too little blood,
 * 0xB0 fault, with low nibble 5, the glucose meter).
 */
public class GlucoseMeter extends Device {
	public double glucose = 5.4;
	public int error;
	private volatile boolean measuring;

	GlucoseMeter() {
		super("mCloud-S", "jack", Kind.JACK);
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		if (cmd == 0x31) {
			say(0x01, id(0x05, 0));
		} else if (cmd == 0x32 && !measuring) {
			measuring = true;
			say(0x02, 0x15);
			Devices.later(1000, () -> say(0x02, 0x25));
			Devices.later(2000, () -> {
				int hundredths = (int) Math.round(glucose * 100);
				say(0x02, error == 0 ? 0x55 : error | 0x05, 0, hundredths >> 8, hundredths & 0xFF);
				measuring = false;
			});
		}
	}
}
