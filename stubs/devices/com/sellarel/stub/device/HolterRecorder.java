package com.sellarel.stub.device;

import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Holter recorder (BLE, named "mCloud-E-" and its id, as the app looks for it) in the recorder's frames (EcgProtocal): AA x7,
 * AB, LEN (2 bytes), CMD, body, CHK, 7E, an answer's body being a status (0 with data, 1 done) and
 * the data laid out as the app's readers read it (Record, VRG, MachineState, Event, HeartRate,
 * EcgSlice, RRParams). It records beats at the rate it is given (each interval a little longer or
 * shorter, a breath of four beats) and a three-lead ECG of them (type 3, leads interleaved, 250
 * samples a second), and reports what it finds in them: the rate (of the last four beats, a
 * minute's mean in a summary), the RR analysis of five minutes, and tachycardia and bradycardia
 * (the bits the app reads as 心动过速 and 心动过缓) beyond the limits of the age the app gives (100),
 * in the live frames and as one event a 30-s strip, stamped at the strip's end as the app keys live
 * events. Time stamps as EcgTimeStamp counts them. Asked for live frames (54) from stamp 0 it sends
 * each second's once, in order, while recording. Events (56) go 25 an answer, the next ones when
 * asked from stamp 0x10000 (as the app asks again), with the events it is given; a symptom (60)
 * becomes one.
 */
public class HolterRecorder extends Device implements Devices.Ble {
	/** The upper and lower rate of each age the app gives (1 adult, 2 child, 3 newborn), as the app's Recognizer has them. */
	private static final int[][] LIMITS = { { 120, 50 }, { 160, 75 }, { 200, 100 } };
	/** Each beat's shift from an even beat, in parts of its interval: a breath of four beats. */
	private static final double[] SWAY = { 0, 0.02, 0.01, -0.01 };
	public int heartRate = 75, battery = 80, id = 123456;
	/** How long ago (ms) a record started is taken to have begun: as if it had been recording a while. */
	public long startedMsAgo;
	/** Events of the record: ms from its start, type bits (as Event), feel. */
	public final List<int[]> events = new ArrayList<int[]>();
	/** Records kept on the recorder: id, start (s since 1970), length (s). */
	public final List<int[]> records = new ArrayList<int[]>();
	private long started, length, queried;
	private int recordId, age = 1, eventsSent;
	/** The beats recorded (ms from the record's start), and when the next even one falls. */
	private final List<Long> beats = new ArrayList<Long>();
	private double next;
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
			beats.clear();
			next = 18000.0 / heartRate;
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
			List<int[]> found = new ArrayList<int[]>(events);
			for (int strip = 1; strip * 30000L - 30000 < gap; strip++) {
				int type = 0;
				for (long s = strip * 30 - 29; s <= strip * 30 && s * 1000 <= gap; s++) {
					type |= bits(rate(s * 1000, s * 1000));
				}
				if (type != 0) {
					found.add(new int[] { strip * 30000, type, 0 });
				}
			}
			eventsSent = at == 0x10000 ? eventsSent : 0;
			for (int[] e : found.subList(Math.min(eventsSent, found.size()), Math.min(eventsSent + 25, found.size()))) {
				out.putInt(stamp(e[0])).putInt(e[1]).put((byte) e[2]);
				eventsSent++;
			}
			break;
		case 57:
			for (long s = EcgTimeStamp.getGapByTimeStamp(at & ~0xFF) / 1000, step = Math.max(1, params[3]); s * 1000L <= gap
					&& out.position() < 90 * 7; s += step) {
				out.putInt(stamp(s * 1000)).putShort((short) rate(s * 1000, Math.min((s + step - 1) * 1000, gap))).put((byte) step);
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
			// from the 30-s strip in the two bytes the app gives, as with a symptom
			rr(out, (params[0] << 8 | params[1] & 0xFF) * 30000L, gap);
			break;
		case 100:
			age = params[0];
			status = 1;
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

	/** A live frame of the second at stamp at: its rate, its events' type bits, and the lead shown at 83 samples a second. */
	private void vrg(ByteBuffer out, int at) {
		long from = EcgTimeStamp.getGapByTimeStamp(at);
		int rate = rate(from, from), type = bits(rate);
		for (int[] e : new ArrayList<int[]>(events)) {
			type |= e[0] >= from && e[0] < from + 1000 ? e[1] : 0;
		}
		out.putInt(at).putShort((short) rate).putInt(type).put((byte) battery).put((byte) 0);
		out.put((byte) 1).put((byte) 1);
		for (int i = 0; i < 83; i++) {
			out.putShort(sample(from / 4 + 3 * i));
		}
	}

	/**
	 * Sends the live frame of each second while recording, once and in order from its third second
	 * on (the recorder's start-up), but none while it answers queries (56-59).
	 */
	private synchronized void stream() {
		if (streaming) {
			return;
		}
		streaming = true;
		Devices.later(Math.max(0, started + 3000 - System.currentTimeMillis()), new Runnable() {
			long second = -1;

			@Override
			public void run() {
				if (started == 0 || link == null) {
					streaming = false;
					return;
				}
				second = second < 0 ? (System.currentTimeMillis() - started) / 1000 : second + 1;
				if (System.currentTimeMillis() - queried > 1000) {
					ByteBuffer out = ByteBuffer.allocate(256);
					vrg(out, stamp(second * 1000));
					answer(54, 0, Arrays.copyOf(out.array(), out.position()));
				}
				Devices.later(Math.max(0, started + second * 1000 + 1000 - System.currentTimeMillis()), this);
			}
		});
	}

	/** The index of the last beat at or before t (ms), -1 before the first; the beats recorded on to t at the rate given. */
	private synchronized int last(long t) {
		while (beats.isEmpty() || next <= t) {
			double rr = 60000.0 / heartRate;
			beats.add(Math.round(next + rr * SWAY[beats.size() % 4]));
			next += rr;
		}
		int i = Collections.binarySearch(beats, t);
		return i >= 0 ? i : -i - 2;
	}

	/** The mean rate (a minute) of the beats from from to to (ms), or of the last four by to; 0 before two beats. */
	private synchronized int rate(long from, long to) {
		int j = last(to), i = Math.max(0, Math.min(last(from - 1) + 1, j - 4));
		return j > i ? (int) Math.round(60000.0 * (j - i) / (beats.get(j) - beats.get(i))) : 0;
	}

	/** Tachycardia or bradycardia of a rate, beyond the limits of the age the app gave. */
	private int bits(int rate) {
		int[] limits = LIMITS[Math.max(0, Math.min(2, age - 1))];
		return rate > limits[0] ? 0x4000000 : rate > 0 && rate < limits[1] ? 0x2000000 : 0;
	}

	/**
	 * The RR analysis of the five minutes from (ms) on, within the record so far (gap): the beats
	 * (QRS complexes), the rate of their mean interval, the mean, longest and shortest interval, the
	 * longest over the shortest, their standard deviation and its part of the mean.
	 */
	private synchronized void rr(ByteBuffer out, long from, long gap) {
		int i = last(from - 1) + 1, j = last(Math.min(from + 300000, gap));
		double sum = 0, squares = 0, max = 0, min = Double.MAX_VALUE;
		for (int k = i; k < j; k++) {
			double rr = beats.get(k + 1) - beats.get(k);
			sum += rr;
			squares += rr * rr;
			max = Math.max(max, rr);
			min = Math.min(min, rr);
		}
		double mean = j > i ? sum / (j - i) : 0, deviation = j > i ? Math.sqrt(squares / (j - i) - mean * mean) : 0;
		out.putFloat(Math.max(0, j - i + 1)).putFloat(j > i ? (float) (60000 / mean) : 0).putFloat((float) mean)
				.putFloat((float) max).putFloat(j > i ? (float) min : 0).putFloat(j > i ? (float) (max / min) : 0)
				.putFloat((float) deviation).putFloat(j > i ? (float) (deviation / mean) : 0);
	}

	/** The sample i (250 a second): each beat's R wave at its time, a T wave a third of its interval after. */
	private synchronized short sample(long i) {
		int k = Math.max(0, last(i * 4 + 50));
		double d = i * 4 - beats.get(k), rr = k > 0 ? beats.get(k) - beats.get(k - 1) : 60000.0 / heartRate;
		return (short) (1000 * Math.exp(-Math.pow(d / (0.012 * rr), 2)) - 150 * Math.exp(-Math.pow((d - 0.3 * rr) / (0.05 * rr), 2)));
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
