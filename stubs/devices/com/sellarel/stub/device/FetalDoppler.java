package com.sellarel.stub.device;

/**
 * Stand-in for the fetal Doppler on the headset jack: its sound is a 300 Hz tone beating at the
 * rate it is given.
 */
public class FetalDoppler extends Device {
	public double bpm = 142;
	private long sample;

	FetalDoppler() {
		super("mCloud-FH", "jack", Kind.JACK);
	}

	@Override
	void onCommand(int cmd, byte[] data) {
	}

	synchronized void sound(short[] pcm, int offset, int size) {
		for (int i = offset; i < offset + size; i++, sample++) {
			double t = sample / 44100.0, beat = (t * bpm / 60) % 1;
			pcm[i] += (short) (6000 * Math.exp(-Math.pow((beat - 0.2) / 0.06, 2)) * Math.sin(2 * Math.PI * 300 * t));
		}
	}
}
