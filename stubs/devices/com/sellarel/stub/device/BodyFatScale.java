package com.sellarel.stub.device;

import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;

/**
 * Stand-in for the body-fat scale (BLE, "mCloud-W"). Its answers carry the command in the low
 * nibble, a status (9 done, 25 over its range) and the values it is given: weight, fat, muscle,
 * water, BMI (tenths, 2 bytes), BMR (2 bytes), bone (tenths, 1 byte), visceral fat (1 byte); for
 * the mother-and-baby weighing each of the weights as it is weighed, a second apart (the mother
 * alone, then holding the baby).
 */
public class BodyFatScale extends Device implements Devices.Ble {
	public double weight = 62.5, fat = 22.5, muscle = 45.1, water = 55.2, bmi = 22.9, bone = 2.6;
	public int bmr = 1450, visceral = 6;
	public double[] weights = { 55.5, 75.5 };

	BodyFatScale() {
		super("mCloud-W01", "00:11:22:33:44:04", Kind.BLE);
	}

	@Override
	public String[] uuids() {
		return new String[] { BluetoothBLEHelper.LEFU_SPP_SERVICE, BluetoothBLEHelper.LEFU_SPP_SERVICE_RX,
				BluetoothBLEHelper.LEFU_SPP_SERVICE_TX };
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		switch (cmd) {
		case 0x31:
			say(0x41, id(9));
			break;
		case 0x32:
			if (weight > 180) {
				say(0x42, 25);
			} else {
				say(0x42, 9, tenths(weight) >> 8, tenths(weight) & 0xFF, tenths(fat) >> 8, tenths(fat) & 0xFF,
						tenths(muscle) >> 8, tenths(muscle) & 0xFF, tenths(water) >> 8, tenths(water) & 0xFF,
						tenths(bmi) >> 8, tenths(bmi) & 0xFF, bmr >> 8, bmr & 0xFF, tenths(bone), visceral);
			}
			break;
		case 0x37:
			for (int i = 0; i < weights.length; i++) {
				int w = tenths(weights[i]);
				Devices.later(1000 * i, () -> say(0x43, 9, w >> 8, w & 0xFF));
			}
			break;
		case 0x34:
			say(0x44, 9);
			break;
		}
	}

	private static int tenths(double v) {
		return (int) Math.round(v * 10);
	}
}
