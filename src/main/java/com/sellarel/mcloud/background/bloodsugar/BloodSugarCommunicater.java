/*
 * Drives a blood-sugar meter over the audio jack through the AudioCommunicater library and reports
 * results to an Android Handler. configure sets the library options and saves the current music
 * volume. start raises the volume and turns the speakerphone off before capturing, and stop turns
 * it back on and restores the saved volume. Decoded packets arrive in the static callback, which
 * formats a status, device id or glucose reading into a status/detail map and sends it through the
 * static mHandler. The constructor sets mInstance and release clears it, and the callback drops
 * packets while it is null.
 */
package com.sellarel.mcloud.background.bloodsugar;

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
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Map;

public class BloodSugarCommunicater extends AudioCommunicater implements IWorker {

	/**
	 * Library options keyed by Chinese names, covering measurement type, recording thread
	 * priority, showing all results, debug output, and saving waveforms or results to a file or
	 * database.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	public boolean mbReceived = false;
	private AudioManager mAudioManager = null;
	private final static String TAG = "BloodSugarCommunicater";
	/**
	 * Static so the static callback can reach them; a newer instance, or a resume call, replaces
	 * what earlier instances set.
	 */
	static BloodSugarCommunicater mInstance;
	static Handler mHandler;
	/**
	 * Music volume saved in configure and restored by stop.
	 */
	private int mLastVolume;
	
	public BloodSugarCommunicater(Context context, Handler handler) {
		super(context, handler, callback, TAG);
		mHandler = handler;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// configure runs here, so stop restores the volume that was in effect when this object was
		// built.
		configure();
		mInstance = this;
	}
	
	public static BloodSugarCommunicater getInstance(){
		return mInstance;
	}
	/* audio device配置信息 */
	@Override
	public void configure() {
		map.put("测量类型", "BloodSugarMachine");
		map.put("录音线程优先级", "-19");
		map.put("显示所有结果", "true");
		map.put("调试", "true");
		map.put("保存波形到文件", "false");
		map.put("保存结果到数据库", "false");
		map.put("保存结果到文件", "false");
		mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		AudioConfigurations.configure(map);
		AudioUtils.printInfo(TAG, "configure() execute");
	}
	
	@Override
	public void resume(Context context, Handler handler){
		mHandler = handler;
		super.resume(context, handler);
	}
	
	@Override
	public void release(){
		super.release();
		mInstance = null;
	}
	
	@Override
	public void start() {
		// Audio is switched before super.start, so capture begins with the new routing and volume.
		setAudioNormal();
		super.start();
	}

	@Override
	public void stop() {
		setAudioSpeaker();
		super.stop();
	}
	/**
	 * init starts capturing and uninit stops it, and both return 0.
	 */
	@Override
	public int init(String name, int context) {
		start();
		return 0;
	}
	@Override
	public int uninit() {
		stop();
		return 0;
	}
	
	/**
	 * Nothing can be sent to this meter: these IWorker methods do nothing and return 0.
	 */
	@Override
	public int sendTo(int command, HashMap<?, ?> args){
		return 0;
	}

	@Override
	public int sendRelayTo(int command, HashMap<?, ?> args){
		return 0;
	}
	
	@Override
	public int cancelRelay(int command){
		return 0;
	}
	
	static private final CommunicateManager.DataAnalyzeCallback callback = new CommunicateManager.DataAnalyzeCallback() {
		@Override
		public void dataAnalyze(AudioDataPacketInfo data) {
			// Packets arriving after release are dropped.
			if (mInstance == null) return;
			int what = -1;
			int device = BFactory.getDeviceNum(DeviceType.BLOOD_SUGURE);
			short status = 0;
			int command = 0;
			String detail = null;
			Log.v(TAG, "model function=" + data.packetInfo + ",status=" + data.status);
			// packetInfo 1 reports a rebound as message 74, 2 a status as message 200, and 3 a
			// device id or a reading. Any other value leaves what at -1, so nothing is sent.
			switch (data.packetInfo) {
				case 1:
					what = 74;
					detail = "rebound";
					break;
	
				case 2:
					what = 200;
					command = data.function;
					status = data.status;
					// The status byte is split into its low and high nibbles for the text lookup.
					detail = StatusTable.query((short)((int)data.status & 0x0f), (short)((int)data.status & 0xf0));
					break;
	
				case 3:
					StringBuffer sb = new StringBuffer();
					Log.v(TAG, "model function=" + data.function + ",status=" + data.status);
					switch (data.function & 0x0f) {
						case 1: //设备ID
							sb.append(BluetoothUtils.translateDeviceId(data.data));
							Log.v("bloodsugar", "dev id=" + sb.toString() + "device =" + (data.status & 0x0f));
							// A low status nibble of 5 reports the id as message 1012; any other
							// value reports it as 1013.
							if ((data.status & 0x0f) == 5){
								what = 1012;
								command = data.function;
								status = data.status;
								detail = StatusTable.query((short)((int)data.status & 0x0f), (short)((int)data.status & 0xf0)) + ";" + sb.toString();
							}else {
								what = 1013;
								command = data.function;
								status = data.status;
								detail = StatusTable.query((short)((int)data.status & 0x0f), (short)((int)data.status & 0xf0)) + ";" + sb.toString();
							}
							Log.v("bloodsugar", "blood sugar result=" + detail);
							break;
						case 2: // 测量结果
						case 5: // 静态结果
							Log.v("bloodsugar", "result received");
							// Glucose is a big-endian 16-bit value in hundredths: bytes 0x02 and
							// 0x1C give 540, shown as about 5.4 mmol/L. The pairs 255,255 and 0,0
							// mean too high and too low.
							if (data.data.length >= 2) {
								short tmp1 = data.data[0];
								short tmp2 = data.data[1];
								if (tmp1 == 255 && tmp2 == 255) {
									sb.append("血糖值过高");
								} else if (tmp1 == 0 && tmp2 == 0) {
									sb.append("血糖值过低");
								} else {
									sb.append(String.valueOf((float) ((float) (tmp1 * 256 + tmp2) * 0.01)));
									sb.append("mmol/L");
								}
			
								// With all results shown, bytes 2 and 3 add a voltage in tenths of
								// a mV (500 gives 50.0 mV), and byte 4 adds a temperature in
								// degrees Celsius.
								if (data.data.length >= 4 && AudioConfigurations.isShowAllResults()) {
									tmp1 = data.data[2];
									tmp2 = data.data[3];
									float result = (float) ((float) (tmp1 * 256 + tmp2) * 0.1);
									sb.append("\t电压:");
									sb.append(String.valueOf(result));
									sb.append("mV");
								}
								if (data.data.length >= 5 && AudioConfigurations.isShowAllResults()) {
									tmp1 = data.data[4];
									sb.append("\t温度:");
									sb.append(String.valueOf(tmp1));
									sb.append("℃");
								}
							}
							// A payload shorter than two bytes still sends message 200, with an
							// empty detail.
							what = 200;
							command = data.function & 0x0f;
							status = data.status;
							detail = sb.toString();
							break;
					}
					break;
				default:
					break;
				}
			
			if (what > 0) {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("status", (int) status);
				args.put("detail", detail);
				AudioUtils.sendMessage(TAG, mHandler, what, device, command, args);
			}
		}
	};

	@Override
	public boolean getHeadsetPlugState(){
		// Reports mbReceived, which this class only reads; it is a public field.
		return mbReceived;   //耳机状态
	}
	/**
	 * Sets normal mode with the speakerphone off and the music volume one step below its maximum,
	 * then blocks the calling thread for 400 ms before capture starts.
	 */
	private void setAudioNormal() {
		Log.v(TAG, "enableAudio mode = 2");
		// 设置手机模式
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(false);
		// 设置声音的模式
		final int max_music_volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max_music_volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		try {
			Thread.sleep(400);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Switches to in-call mode with the speakerphone on and restores the volume saved by
	 * configure.
	 */
	private void setAudioSpeaker() {
		// 设置手机模式
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		mAudioManager.setSpeakerphoneOn(true);
		// 设置声音的模式
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVolume, AudioManager.FLAG_PLAY_SOUND);
	}
}
