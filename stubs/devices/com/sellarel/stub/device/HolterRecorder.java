package com.sellarel.stub.device;

import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Holter recorder (BLE, "mCloud-E") in the recorder's frames (EcgProtocal): AA x7,
 * AB, LEN (2 bytes), CMD, body, CHK, 7E, an answer's body being a status (0 with data, 1 done) and
 * the data laid out as the app's readers read it (Record, VRG, MachineState, Event, HeartRate,
 * EcgSlice, RRParams). It records a one-lead ECG of 250 samples a second beating at the rate it is
 * given, with the events it is given; time stamps count 1/256 s from the record's start.
 */
public class HolterRecorder extends Device implements Devices.Ble {
	public int heartRate = 75, battery = 80, id = 123456;
	/** Events of the record: ms from its start, type bits (as Event), feel. */
	public final List<int[]> events = new ArrayList<int[]>();
	/** Records kept on the recorder: id, start (s since 1970), length (s). */
	public final List<int[]> records = new ArrayList<int[]>();
	private long started;
	private int recordId;
	private byte[] heard = new byte[0];

	HolterRecorder() {
		super("mCloud-E01", "00:11:22:33:44:07", Kind.BLE);
	}

	@Override
	public String[] uuids() {
		return new String[] { BluetoothBLEHelper.BDE_SPP_SERVICE, BluetoothBLEHelper.BDE_SPP_SERVICE_RX,
				BluetoothBLEHelper.BDE_SPP_SERVICE_TX };
	}

	@Override
	synchronized void hear(byte[] bytes) {
		heard = Arrays.copyOf(heard, heard.length + bytes.length);
		System.arraycopy(bytes, 0, heard, heard.length - bytes.length, bytes.length);
		for (int i = 1; i + 2 < heard.length; i++) {
			int n = (heard[i + 1] & 0xFF) << 8 | heard[i + 2] & 0xFF;
			if (heard[i] == (byte) 0xAB && heard[i - 1] == (byte) 0xAA && n > 0 && i + 3 + n < heard.length) {
				onCommand(heard[i + 3] & 0xFF, Arrays.copyOfRange(heard, i + 4, i + 3 + n));
				heard = Arrays.copyOfRange(heard, i + 4 + n, heard.length);
				i = 0;
			}
		}
	}

	@Override
	void onCommand(int cmd, byte[] params) {
		long now = System.currentTimeMillis(), gap = started == 0 ? 0 : now - started;
		int at = params.length >= 4 ? ByteBuffer.wrap(params).getInt() : stamp(gap);
		ByteBuffer out = ByteBuffer.allocate(8192);
		int status = 0;
		switch (cmd) {
		case 3:
			out.putInt(Integer.reverseBytes(id));
			break;
		case 4:
			out.put((byte) 0);
			break;
		case 8:
			out.putShort((short) 72);
			break;
		case 9:
			out.put((byte) battery);
			break;
		case 10:
			started = now;
			recordId++;
			status = 1;
			break;
		case 11:
			if (started > 0) {
				records.add(new int[] { recordId, (int) (started / 1000), (int) (gap / 1000) });
			}
			started = 0;
			status = 1;
			break;
		case 15:
			for (int[] r : records) {
				out.putShort((short) r[0]).putInt(r[1]).putInt(r[2]);
			}
			break;
		case 54:
			out.putInt(at).putShort((short) heartRate).putInt(0).put((byte) battery).put((byte) 0);
			slice(out, at, 1);
			break;
		case 55:
			out.putInt((int) (started / 1000)).putInt(stamp(gap)).putInt(stamp(gap)).putInt(recordId);
			break;
		case 56:
			for (int[] e : events) {
				out.putInt(stamp(e[0])).putInt(e[1]).put((byte) e[2]);
			}
			break;
		case 57:
			for (int s = at >> 8, step = Math.max(1, params[3]); s * 1000L <= gap && out.position() < 90 * 7; s += step) {
				out.putInt(s << 8).putShort((short) heartRate).put((byte) step);
			}
			break;
		case 58:
			slice(out.putInt(at), at, 2);
			break;
		case 59:
			float rr = 60000f / heartRate;
			out.putFloat(0.09f).putFloat(heartRate).putFloat(rr).putFloat(rr + 20).putFloat(rr - 20).putFloat(0)
					.putFloat(12).putFloat(12 / rr);
			break;
		default:
			status = 1;
			break;
		}
		answer(cmd, status, Arrays.copyOf(out.array(), out.position()));
	}

	private static int stamp(long gap) {
		return (int) ((gap << 8) / 1000);
	}

	/** The wave from time stamp at on, seconds long: type 1, one lead, a beat at heartRate. */
	private void slice(ByteBuffer out, int at, int seconds) {
		out.put((byte) 1).put((byte) 1);
		for (int i = 0; i < 250 * seconds; i++) {
			double beat = ((at * 250L / 256 + i) / 250.0 * heartRate / 60) % 1;
			out.putShort((short) (1000 * Math.exp(-Math.pow((beat - 0.3) / 0.012, 2)) - 150 * Math.exp(-Math.pow((beat - 0.6) / 0.05, 2))));
		}
	}

	private void answer(int cmd, int status, byte[] data) {
		int n = data.length + 2, chk = 0xFF ^ cmd ^ status;
		byte[] frame = Arrays.copyOf(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
				(byte) 0xAA, (byte) 0xAB, (byte) (n >> 8), (byte) n, (byte) cmd, (byte) status }, n + 12);
		System.arraycopy(data, 0, frame, 12, data.length);
		for (byte b : data) {
			chk ^= b & 0xFF;
		}
		frame[10 + n] = (byte) chk;
		frame[11 + n] = 0x7E;
		send(frame);
	}
}
