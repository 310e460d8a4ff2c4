package com.sellarel.stub.device;

import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the basal thermometer (BLE, "mCloud-T"): it holds the readings it is given (time
 * in ms to degrees), sends them when asked and forgets them when told to clear.
 */
public class BasalThermometer extends Device implements Devices.Ble {
	public final Map<Long, Double> readings = new TreeMap<Long, Double>();

	BasalThermometer() {
		super("mCloud-T01", "00:11:22:33:44:06", Kind.BLE);
	}

	@Override
	public String[] uuids() {
		return new String[] { BluetoothBLEHelper.SULONG_SPP_SERVICE, BluetoothBLEHelper.SULONG_SPP_SERVICE_RX,
				BluetoothBLEHelper.SULONG_SPP_SERVICE_TX };
	}

	@Override
	void onCommand(int cmd, byte[] data) {
		if (cmd == 0x31) {
			say(0x41, id(0));
		} else if (cmd == 0x32) {
			int[] out = new int[1 + 7 * readings.size()];
			int i = 1;
			Calendar c = Calendar.getInstance();
			for (Map.Entry<Long, Double> r : readings.entrySet()) {
				c.setTimeInMillis(r.getKey());
				int t = (int) Math.round(r.getValue() * 100);
				int[] reading = { c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), t >> 8, t & 0xFF };
				System.arraycopy(reading, 0, out, i, 7);
				i += 7;
			}
			say(0x42, out);
		} else if (cmd == 0x33) {
			readings.clear();
			say(0x43, 0);
		}
	}
}
