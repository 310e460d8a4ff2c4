package com.sellarel.stub.device;

/**
 * Stand-in for the ear thermometer on the headset jack: asked, it gives its id; told to measure,
 * the temperature it is given, or the error it is given (a status high nibble, e.g. 0x30).
 * Its packets: function, status (low nibble 4, the ear thermometer), packet number, data.
 */
public class EarThermometer extends Device {
	public double temperature = 36.52;
	public int error;

	EarThermometer() {
		super("mCloud-ET", "jack", Kind.JACK);
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		if (cmd == 0x31) {
			say(0x01, id(0x04, 0));
		} else if (cmd == 0x32) {
			int hundredths = (int) Math.round(temperature * 100);
			say(0x02, error | 0x04, 0, hundredths / 100, hundredths % 100);
		}
	}
}
