package com.sellarel.stub.device;

import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Holter recorder (BLE, named "mCloud-E-" and its id, as the app looks for it) in the recorder's frames (EcgProtocal): AA x7,
 * AB, LEN (2 bytes), CMD, body, CHK, 7E, an answer's body being a status (0 with data, 1 done) and
 * the data laid out as the app's readers read it (Record, VRG, MachineState, Event, HeartRate,
 * EcgSlice, RRParams). It records a three-lead ECG (type 3, leads interleaved) of 250 samples a second beating at the rate it is
 * given, with the events it is given, and time stamps as EcgTimeStamp counts them. Asked for live
 * frames (54) from stamp 0 it sends one a second while recording; a symptom (60) becomes an event.
 */
public class HolterRecorder extends Device implements Devices.Ble {
	public int heartRate = 75, battery = 80, id = 123456;
	/** How long ago (ms) a record started is taken to have begun: as if it had been recording a while. */
	public long startedMsAgo;
	/** Events of the record: ms from its start, type bits (as Event), feel. */
	public final List<int[]> events = new ArrayList<int[]>();
	/** Records kept on the recorder: id, start (s since 1970), length (s). */
	public final List<int[]> records = new ArrayList<int[]>();
	private long started, length, queried;
	private int recordId;
	private byte[] heard = new byte[0];
	private boolean streaming;

	HolterRecorder() {
		super("mCloud-E-123456", "00:11:22:33:44:07", Kind.BLE);
	}

	/** Switched on or off: a record running ends (its power was cut). */
	@Override
	public void on(boolean on) {
		started = 0;
		super.on(on);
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
		long now = System.currentTimeMillis(), gap = started == 0 ? length : now - started;
		int at = params.length >= 4 ? ByteBuffer.wrap(params).getInt() : stamp(gap);
		ByteBuffer out = ByteBuffer.allocate(8192);
		int status = 0;
		queried = cmd >= 56 && cmd <= 59 ? now : queried;
		switch (cmd) {
		case 3:
			out.putInt(Integer.reverseBytes(id));
			break;
		case 4:
			out.put((byte) 0);
			break;
		case 8:
			out.putShort((short) 2048);
			break;
		case 9:
			out.put((byte) battery);
			break;
		case 10:
			started = now - startedMsAgo;
			recordId++;
			status = 1;
			break;
		case 11:
			if (started > 0) {
				records.add(new int[] { recordId, (int) (started / 1000), (int) (gap / 1000) });
			}
			started = 0;
			length = gap;
			status = 1;
			break;
		case 15:
			for (int[] r : records) {
				out.putShort((short) r[0]).putInt(r[1]).putInt(r[2]);
			}
			break;
		case 54:
			if (at == 0 && started > 0) {
				stream();
				return;
			}
			vrg(out, at);
			break;
		case 55:
			out.putInt((int) (started / 1000)).putInt(stamp(gap)).putInt(stamp(gap)).putInt(recordId);
			break;
		case 56:
			for (int[] e : new ArrayList<int[]>(events)) {
				out.putInt(stamp(e[0])).putInt(e[1]).put((byte) e[2]);
			}
			break;
		case 57:
			for (long s = EcgTimeStamp.getGapByTimeStamp(at & ~0xFF) / 1000, step = Math.max(1, params[3]); s * 1000L <= gap
					&& out.position() < 90 * 7; s += step) {
				out.putInt(stamp(s * 1000)).putShort((short) heartRate).put((byte) step);
			}
			break;
		case 58:
			out.putInt(at).put((byte) 3).put((byte) 3);
			for (long i = EcgTimeStamp.getGapByTimeStamp(at) / 4, n = i + 30; i < n; i++) {
				out.putShort(sample(i)).putShort((short) (sample(i) / 2)).putShort((short) (-sample(i) / 2));
			}
			break;
		case 60:
			events.add(new int[] { (params[0] << 8 | params[1] & 0xFF) * 30000, 0, params[2] });
			status = 1;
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
		return EcgTimeStamp.getTimeStampByGap(gap);
	}

	/** A live frame of the second at stamp at: its events' type bits, and the lead shown at 83 samples a second. */
	private void vrg(ByteBuffer out, int at) {
		long from = EcgTimeStamp.getGapByTimeStamp(at);
		int type = 0;
		for (int[] e : new ArrayList<int[]>(events)) {
			type |= e[0] >= from && e[0] < from + 1000 ? e[1] : 0;
		}
		out.putInt(at).putShort((short) heartRate).putInt(type).put((byte) battery).put((byte) 0);
		out.put((byte) 1).put((byte) 1);
		for (int i = 0; i < 83; i++) {
			out.putShort(sample(from / 4 + 3 * i));
		}
	}

	/**
	 * Sends the live frame of each second while recording, from its third second on (the
	 * recorder's start-up), but none while it answers queries (56-59).
	 */
	private synchronized void stream() {
		if (streaming) {
			return;
		}
		streaming = true;
		Devices.later(Math.max(0, started + 3000 - System.currentTimeMillis()), new Runnable() {
			@Override
			public void run() {
				if (started == 0 || link == null) {
					streaming = false;
					return;
				}
				if (System.currentTimeMillis() - queried > 1000) {
					ByteBuffer out = ByteBuffer.allocate(256);
					vrg(out, stamp((System.currentTimeMillis() - started) / 1000 * 1000));
					answer(54, 0, Arrays.copyOf(out.array(), out.position()));
				}
				Devices.later(1000, this);
			}
		});
	}

	/** The sample i (250 a second) of a beat at heartRate. */
	private short sample(long i) {
		double beat = (i / 250.0 * heartRate / 60) % 1;
		return (short) (1000 * Math.exp(-Math.pow((beat - 0.3) / 0.012, 2)) - 150 * Math.exp(-Math.pow((beat - 0.6) / 0.05, 2)));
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
