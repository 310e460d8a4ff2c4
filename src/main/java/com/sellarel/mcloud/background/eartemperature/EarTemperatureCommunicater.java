/*
 * Configures the audio-link library with a fixed option map and decodes each incoming packet into
 * a message for the handler it was given. The static callback turns a packet into a message code,
 * the device number, a command and a map holding status and detail. It sends nothing for unknown
 * packet types. start switches to normal mode at near-maximum music volume before transmitting,
 * and a reading packet triggers setAudioSpeaker to put back in-call mode, the speakerphone and the
 * volume captured in configure. Because the callback reads static fields, the latest constructed
 * or resumed instance receives every packet.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.StatusTable;
import com.dalravik.communicate.AudioCommunicater;
import com.dalravik.communicate.CommunicateManager;
import com.dalravik.communicate.LocalAudioManager;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

public class EarTemperatureCommunicater extends AudioCommunicater {

	private static final String TAG = "BloodSugarCommunicater";

	static EarTemperatureCommunicater mInstance;

	static Handler mHandler;

	private AudioManager mAudioManager = null;
	/**
	 * Music-stream volume read in configure, before start raises it, and written back by
	 * setAudioSpeaker.
	 */
	private int mLastVolume = 0;

	private static final CommunicateManager.DataAnalyzeCallback callback = new CommunicateManager.DataAnalyzeCallback() {
		@Override
		public void dataAnalyze(AudioDataPacketInfo audioDataPacketInfo) {
			int msg = 200;
			int command = 0;
			int status = 0;
			Object detail = null;
			if (EarTemperatureCommunicater.mInstance != null) {
				int deviceId = BFactory
						.getDeviceNum(DeviceType.TEMPERATURE);

				Log.v(TAG,
						"audio recv pack info="
								+ audioDataPacketInfo.packetInfo
								+ ", function = "
								+ (audioDataPacketInfo.function & 0x000F));
				// Packet kind 0x01 forwards message 200 with command 0, kind 0x02 a status reply,
				// and kind 0x03 data handled by the function's low nibble. Any other kind sets msg
				// to -1, so nothing is sent.
				switch (audioDataPacketInfo.packetInfo) {
				case 0x01:
					detail = "rebound";
					command = 0;
					break;
				case 0x02:
					command = audioDataPacketInfo.function;
					status = audioDataPacketInfo.status;
					// The status byte is split into its low and high nibble for the lookup; for
					// example, 0x24 queries (0x04, 0x20).
					detail = StatusTable
							.query((short) (audioDataPacketInfo.status & 0xF),
									(short) (audioDataPacketInfo.status & 0xF0));
					break;
				case 0x03: {
					StringBuffer sBuffer = new StringBuffer();
					if ((audioDataPacketInfo.function & 0x000F) == 0x01) {
						sBuffer.append(BluetoothUtils
								.translateDeviceId(audioDataPacketInfo.data));
						// A low status nibble of 4 yields 1012, which the worker treats as a reply
						// that advances the queue. Any other value yields 1013, which the worker
						// only forwards. Both details append ';' and the translated device id.
						if ((audioDataPacketInfo.status & 0xF) == 0x04) {
							msg = 1012;
							command = audioDataPacketInfo.function;
							status = audioDataPacketInfo.status;
							detail = StatusTable
									.query((short) (audioDataPacketInfo.status & 0xF),
											(short) (audioDataPacketInfo.status & 0xF0))
									+ ";" + sBuffer.toString();
						} else {
							msg = 1013;
							command = audioDataPacketInfo.function;
							status = audioDataPacketInfo.status;
							detail = StatusTable
									.query((short) (audioDataPacketInfo.status & 0xF),
											(short) (audioDataPacketInfo.status & 0xF0))
									+ ";" + sBuffer.toString();
						}

					} else if ((audioDataPacketInfo.function & 0x000F) == 0x02) {
						// The value is the whole part plus hundredths, so data {36, 52} gives
						// about 36.52; with fewer than two entries the detail is an empty string.
						if (audioDataPacketInfo.data.length >= 2) {
							sBuffer.append(String
									.valueOf((float) audioDataPacketInfo.data[0]
											+ (float) (audioDataPacketInfo.data[1] * 0.01)));
						}
						mInstance.setAudioSpeaker();
						// Only this case masks the command to its low nibble; the other cases pass
						// the full function value.
						command = audioDataPacketInfo.function & 0x000F;
						status = audioDataPacketInfo.status;
						detail = sBuffer.toString();
					} else {
						msg = -1;
						command = 0;
					}
				}
					break;

				default:
					msg = -1;
					command = 0;
					break;
				}

				if (msg > 0) {

					Map<String, Object> resultMap = new HashMap<String, Object>();
					resultMap.put("status", status);
					resultMap.put("detail", (String) detail);
					AudioUtils.sendMessage(TAG, mHandler, msg, deviceId, command,
							resultMap);
				}
			}
		}
	};

	private Map<String, String> map = new HashMap<String, String>();

	public EarTemperatureCommunicater(Context context, Handler handler) {
		super(context, handler, callback, TAG);
		mHandler = handler;
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		configure();
		mInstance = this;
	}

	public static EarTemperatureCommunicater getInstance() {
		return mInstance;
	}

	@Override
	public void configure() {
		map.put("测量类型", "EarTemperatureMachine");
		map.put("录音线程优先级", "-19");
		map.put("调试", "true");
		map.put("保存波形到文件", "false");
		map.put("保存结果到数据库", "false");
		map.put("保存结果到文件", "false");
		AudioConfigurations.configure(map);
		AudioUtils.printInfo(TAG, "configure() execute");
		mLastVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		LocalAudioManager.getInstance().setMicrophoneOn();
	}

	@Override
	public void resume(Context context, Handler handler) {
		// Replacing the static handler redirects all later packets to the new handler.
		mHandler = handler;
		LocalAudioManager.getInstance().setMicrophoneOn();
		super.resume(context, handler);
	}

	@Override
	public void release() {
		super.release();
		// With mInstance cleared, the callback stops forwarding packets.
		mInstance = null;
	}

	@Override
	public void start(int function) {
		setAudioNormal();
		super.start(function);
	}

	/**
	 * Prepares routing before each start, with music volume one below maximum (14 when the maximum
	 * is 15); the caller then blocks for 400 ms before super.start runs.
	 */
	private void setAudioNormal() {
		Log.v(TAG, "enableAudio mode = " + 2);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(false); // 关闭扬声器播放
		// 设置最大音量
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	final void setAudioSpeaker() {
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		mAudioManager.setSpeakerphoneOn(true);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume,
				AudioManager.FLAG_PLAY_SOUND);
	}

}
