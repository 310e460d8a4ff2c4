package com.dalravik.communicate;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.decode.AudioDecodeResult;
import com.dalravik.decode.AudioResultAnalyzer;
import com.sellarel.mcloud.acl.decode.audio.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Listens to the device on the microphone line (44.1 kHz) and turns its pulses into packets. The
 * device sends each bit as a half wave, its polarity alternating: about PULSE_LONG samples for 1,
 * PULSE_SHORT for 0, the bytes' high bit first; silence or a longer half wave ends a packet. Each
 * packet goes through AudioResultAnalyzer to the callback, and into the queue when there is one.
 */
public class AcceptDualThread extends Thread {
	private static final int RATE = 44100;
	private static final int MIDDLE = (Parameter.PULSE_SHORT + Parameter.PULSE_LONG) / 2;

	private volatile CommunicateManager.DataAnalyzeCallback mCallback;
	private final BlockingQueue<AudioDataPacketInfo> mQueue;
	private final AudioResultAnalyzer mAnalyzer = new AudioResultAnalyzer();
	private AudioRecord mRecord;
	private volatile boolean mRunning = true;

	private int mSign, mRun;
	private final List<Short> mBytes = new ArrayList<Short>();
	private int mByte, mBits;

	public AcceptDualThread(Handler handler, CommunicateManager.DataAnalyzeCallback callback,
			BlockingQueue<AudioDataPacketInfo> queue) {
		super("AcceptDualThread");
		mCallback = callback;
		mQueue = queue;
	}

	public void prepare() {
		int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
	}

	@Override
	public void run() {
		mRecord.startRecording();
		short[] buf = new short[RATE / 50];
		int width = AudioConfigurations.getFirstSmoothWindowWidth(), sum = 0;
		short[] window = new short[width];
		long n = 0;
		while (mRunning) {
			int read = mRecord.read(buf, 0, buf.length);
			for (int i = 0; i < read; i++, n++) {
				sum += buf[i] - window[(int) (n % width)];
				window[(int) (n % width)] = buf[i];
				onSample(Integer.signum(sum));
			}
			if (read <= 0) {
				onSample(0);
				sleepQuietly();
			}
		}
		mRecord.stop();
		mRecord.release();
	}

	/** A half wave ends where the polarity changes: it gives a bit, or ends the packet. */
	private void onSample(int sign) {
		if (sign == mSign && mRun < 4 * Parameter.PULSE_LONG) {
			mRun++;
			return;
		}
		if (mSign != 0 && mRun < 2 * Parameter.PULSE_LONG) {
			mByte = mByte << 1 | (mRun >= MIDDLE ? 1 : 0);
			if (++mBits == 8) {
				mBytes.add((short) mByte);
				mBits = mByte = 0;
			}
		} else if (!mBytes.isEmpty()) {
			onPacket(new AudioDecodeResult(0, new ArrayList<Short>(mBytes)));
			mBytes.clear();
			mBits = mByte = 0;
		}
		mSign = sign;
		mRun = 1;
	}

	private void onPacket(AudioDecodeResult result) {
		AudioDataPacketInfo packet = mAnalyzer.analyzeDataFrame(result);
		if (packet != null) {
			if (mQueue != null) {
				mQueue.offer(packet);
			}
			mCallback.dataAnalyze(packet);
		}
	}

	private void sleepQuietly() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			mRunning = false;
		}
	}

	/** Stops listening; a thread never started only lets its recorder go. */
	public void release() {
		mRunning = false;
		if (!isAlive() && mRecord != null) {
			mRecord.release();
		}
	}

	public void resume(Handler handler, CommunicateManager.DataAnalyzeCallback callback) {
		mCallback = callback;
	}
}
