package com.sellarel.stub.device;

import com.sellarel.mcloud.acl.decode.audio.Parameter;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

/**
 * Stand-in for the headset jack (host side). The app plays its commands as tones, one bit per 32
 * samples, a 1 starting with the negative half wave, five 1s followed by a stuffed 0; the plugged
 * device hears them as frames. The device answers in pulses, a bit per half wave (PULSE_LONG
 * samples for 1, PULSE_SHORT for 0), which the app's AudioRecord reads, as does the fetal Doppler's
 * sound. The line runs at real time by the wall clock: a read waits until its samples have
 * played; a reader that falls behind gets the last LAG at once, the older samples are lost.
 */
final class Jack implements ShadowAudioRecord.AudioRecordSource {
	static final Jack LINE = new Jack();
	private static final int RATE = 44100;
	private static final long LAG = 1000000000L;

	/** The wall-clock time (System.nanoTime) by which the samples read so far have played. */
	private long played;

	private short[] out = new short[0];
	private final StringBuilder bits = new StringBuilder();
	private short[] half = new short[0];

	/** Nothing on the line, nothing half heard. */
	synchronized void reset() {
		out = new short[0];
		bits.setLength(0);
		half = new short[0];
	}

	/** Samples the app played: the recognition tone before a command is quiet, the command loud. */
	synchronized void played(short[] pcm, int offset, int size) {
		short[] chunk = Arrays.copyOfRange(pcm, offset, offset + size);
		int loud = 0;
		for (short s : chunk) {
			loud = Math.max(loud, Math.abs(s));
		}
		if (loud < 8000) {
			bits.setLength(0);
			half = new short[0];
			return;
		}
		half = Arrays.copyOf(half, half.length + size);
		System.arraycopy(chunk, 0, half, half.length - size, size);
		int i = 0;
		for (; i + 32 <= half.length; i += 32) {
			int sum = 0;
			for (int k = 0; k < 16; k++) {
				sum += half[i + k];
			}
			bits.append(sum < 0 ? '1' : '0');
		}
		half = Arrays.copyOfRange(half, i, half.length);
		byte[] frame = frame();
		for (Device d : Devices.ALL) {
			if (frame != null && d.on && d.kind == Device.Kind.JACK) {
				d.hear(frame);
			}
		}
	}

	/** The frame from AA AB on, its stuffed 0s taken out, once its check byte has come. */
	private byte[] frame() {
		int head = bits.indexOf("1010101010101011");
		if (head < 0) {
			return null;
		}
		byte[] frame = new byte[260];
		frame[0] = (byte) 0xAA;
		frame[1] = (byte) 0xAB;
		int ones = 2, n = 0, count = 2;
		for (int i = head + 16; i < bits.length(); i++) {
			if (ones == 5) {
				ones = 0;
				continue;
			}
			boolean one = bits.charAt(i) == '1';
			ones = one ? ones + 1 : 0;
			frame[count] = (byte) (frame[count] << 1 | (one ? 1 : 0));
			if (++n % 8 == 0 && ++count == 4 + (frame[2] & 0xFF)) {
				bits.setLength(0);
				return Arrays.copyOf(frame, count);
			}
		}
		return null;
	}

	/** The device's answer, as pulses of alternating sign between stretches of silence. */
	synchronized void answer(byte[] frame) {
		short[] pcm = new short[frame.length * 8 * Parameter.PULSE_LONG + 1200];
		int at = 600;
		short level = 12000;
		for (byte b : frame) {
			for (int bit = 7; bit >= 0; bit--, level = (short) -level) {
				int width = (b >> bit & 1) == 1 ? Parameter.PULSE_LONG : Parameter.PULSE_SHORT;
				Arrays.fill(pcm, at, at + width, level);
				at += width;
			}
		}
		int old = out.length;
		out = Arrays.copyOf(out, old + at + 600);
		System.arraycopy(pcm, 0, out, old, at + 600);
	}

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		long wait;
		synchronized (this) {
			long now = System.nanoTime();
			played = Math.max(played, now - LAG) + sizeInShorts * 1000000000L / RATE;
			wait = (played - now) / 1000000;
		}
		try {
			Thread.sleep(Math.max(0, wait));
		} catch (InterruptedException e) {
			return 0;
		}
		synchronized (this) {
			int n = Math.min(sizeInShorts, out.length);
			Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 0);
			System.arraycopy(out, 0, audioData, offsetInShorts, n);
			out = Arrays.copyOfRange(out, n, out.length);
		}
		if (Devices.FETAL.on) {
			Devices.FETAL.sound(audioData, offsetInShorts, sizeInShorts);
		}
		return sizeInShorts;
	}
}
