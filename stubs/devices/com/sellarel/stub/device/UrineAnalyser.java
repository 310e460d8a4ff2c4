package com.sellarel.stub.device;

import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;

/**
 * Stand-in for the urine analyser (BLE, "EMP"). Asked, it tells whether it is testing; told to
 * start, it says so and a second later sends the 11 levels it is given (LEU, NIT, UBG, PRO, PH,
 * BLD, SG, KET, BIL, GLU, VC).
 */
public class UrineAnalyser extends Device implements Devices.Ble {
	public int[] levels = { 0, 0, 0, 0, 3, 0, 2, 0, 0, 0, 0 };
	private volatile boolean testing;

	UrineAnalyser() {
		super("EMP-UA01", "00:11:22:33:44:05", Kind.BLE);
	}

	@Override
	public String[] uuids() {
		return new String[] { BluetoothBLEHelper.BDE_SPP_SERVICE, BluetoothBLEHelper.BDE_SPP_SERVICE_RX,
				BluetoothBLEHelper.BDE_SPP_SERVICE_TX };
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		if (cmd == 0x31) {
			say(0x41, id(testing ? 1 : 0));
		} else if (cmd == 0x32 && !testing) {
			testing = true;
			say(0x42, 1);
			Devices.later(1000, () -> {
				testing = false;
				int[] result = new int[12];
				System.arraycopy(levels, 0, result, 1, levels.length);
				say(0x42, result);
			});
		}
	}
}
