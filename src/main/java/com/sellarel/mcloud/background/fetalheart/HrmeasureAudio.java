package com.sellarel.mcloud.background.fetalheart;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.zallevia.audiorecorder.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Records the fetal Doppler from the microphone (44.1 kHz mono PCM) into a ring of the last four
 * seconds. Each of the start* methods runs on its own thread until its stop method: the rate of
 * the last four seconds every second (reply 2, detail "142.0"), the loudness wave every 100 ms
 * (reply 4, detail "[v1, v2, ...]"), and the recording into a WAV file.
 */
public class HrmeasureAudio {
	private static final int RATE = HrmeasureAudioDataProcessor.audioFreq;
	private static final int WAVE_STEP = RATE / 100;

	private final Handler mHandler;
	private final short[] mRing = new short[RATE * 4];
	private long mRecorded;
	private volatile boolean mRecording, mProcessing, mWaveGetting, mWriting;

	public HrmeasureAudio(Handler handler) {
		mHandler = handler;
	}

	public void startRecord() {
		int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		short[] buf = new short[RATE / 20];
		mRecording = true;
		record.startRecording();
		while (mRecording) {
			int n = record.read(buf, 0, buf.length);
			synchronized (mRing) {
				for (int i = 0; i < n; i++) {
					mRing[(int) (mRecorded++ % mRing.length)] = buf[i];
				}
			}
			if (n <= 0) {
				pause(20);
			}
		}
		record.stop();
		record.release();
	}

	public void stopRecording() {
		mRecording = false;
	}

	public void startAudioProcessingToGetFreq() {
		mProcessing = true;
		long next = mRing.length;
		while (mProcessing && pause(100)) {
			if (recorded() >= next) {
				short[] block = new short[mRing.length];
				next = copy(recorded() - block.length, block) + RATE;
				double freq = HrmeasureGetSmoothFreq.getInstance().getFreq(block);
				reply(2, String.valueOf(freq));
			}
		}
	}

	public void stopAudioProcessingToGetFreq() {
		mProcessing = false;
	}

	/** Each value is the mean loudness of 10 ms. */
	public void startAudioWaveDataGetting() {
		mWaveGetting = true;
		long from = recorded();
		while (mWaveGetting && pause(100)) {
			int count = (int) Math.min((recorded() - from) / WAVE_STEP, 50);
			short[] samples = new short[count * WAVE_STEP];
			from = copy(recorded() - samples.length, samples);
			int[] wave = new int[count];
			for (int i = 0; i < samples.length; i++) {
				wave[i / WAVE_STEP] += Math.abs(samples[i]);
			}
			for (int i = 0; i < count; i++) {
				wave[i] /= WAVE_STEP;
			}
			if (count > 0) {
				reply(4, Arrays.toString(wave));
			}
		}
	}

	public void stopAudioWaveDataGetting() {
		mWaveGetting = false;
	}

	public String generateFilePath() {
		File dir = new File(StorageUtils.getExternalStorageDirectory(), "mcloud/fetalheart");
		dir.mkdirs();
		return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".wav").getPath();
	}

	/** Writes what is recorded from now on to path, as a WAV file once stopped. */
	public void startWriting(String path) {
		mWriting = true;
		long from = recorded();
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			file.setLength(44);
			do {
				short[] samples = new short[(int) Math.min(recorded() - from, mRing.length)];
				from = copy(from, samples);
				byte[] bytes = new byte[samples.length * 2];
				for (int i = 0; i < samples.length; i++) {
					bytes[2 * i] = (byte) samples[i];
					bytes[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				file.seek(file.length());
				file.write(bytes);
			} while (mWriting && pause(100));
			int data = (int) file.length() - 44;
			file.seek(0);
			file.writeBytes("RIFF");
			file.writeInt(Integer.reverseBytes(data + 36));
			file.writeBytes("WAVEfmt ");
			file.write(new byte[] { 16, 0, 0, 0, 1, 0, 1, 0 });
			file.writeInt(Integer.reverseBytes(RATE));
			file.writeInt(Integer.reverseBytes(RATE * 2));
			file.write(new byte[] { 2, 0, 16, 0 });
			file.writeBytes("data");
			file.writeInt(Integer.reverseBytes(data));
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopWritingPcmAndSaveToWav() {
		mWriting = false;
	}

	private long recorded() {
		synchronized (mRing) {
			return mRecorded;
		}
	}

	/** Copies the samples from index from on into out and returns the index after them. */
	private long copy(long from, short[] out) {
		synchronized (mRing) {
			for (int i = 0; i < out.length; i++) {
				out[i] = mRing[(int) ((from + i) % mRing.length)];
			}
		}
		return from + out.length;
	}

	/** Sleeps; false once the thread is interrupted. */
	private static boolean pause(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	private void reply(int command, String detail) {
		Message msg = mHandler.obtainMessage(200, BFactory.getDeviceNum(DeviceType.FETAL_HEART), command);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", 0);
		map.put("detail", detail);
		msg.obj = map;
		mHandler.sendMessage(msg);
	}
}
