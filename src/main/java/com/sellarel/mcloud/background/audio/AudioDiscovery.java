/*
 * Watches wired-headset plug events and reports them to a Handler, while holding music audio focus
 * and switching audio routing. init must run first: it fetches the AudioManager, saves the current
 * music volume, registers one HEADSET_PLUG receiver and pauses other players. search stores the
 * device number and reports at once if a headset is already in. uninit unregisters the receiver
 * and gives focus back. The receiver turns state 0 into an unplug report plus normal mode, and
 * state 1 into a plug report plus communication mode with the speaker off.
 */
package com.sellarel.mcloud.background.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IDiscovery;

public class AudioDiscovery implements IDiscovery {
	public static final String TAG = null;
	// 声音设置
	private AudioManager mLocalAudioManager;
	private Context mContext;
	private int mLastVolume;
	private AudioReceiver mAudioReceiver;
	private Handler mResultNotifier;
	@SuppressWarnings("deprecation")
	private AudioManager.OnAudioFocusChangeListener mFocusListener = new MyOnAudioFocusChangeListener();

	private int mDeviceType;

	/**
	 * The handler passed here receives every plug and unplug message this class sends.
	 */
	public AudioDiscovery(Handler mResultNotifier) {
		this.mResultNotifier = mResultNotifier;
	}

	@Override
	public boolean isProbable(String deviceId) {
		return false;
	}

	@Override
	public int init(Context context) {
		mLocalAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Saved so that setAudioNormal can restore this music volume after the headset is pulled.
		mLastVolume = mLocalAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A second init call skips registration, so the receiver is never registered twice and
		// mContext keeps its first value.
		if (mAudioReceiver == null) {
			mAudioReceiver = new AudioReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG");
			context.registerReceiver(mAudioReceiver, intentFilter);
			mContext = context;
			// Runs after mContext is set, because stopMusic sends its pause broadcast through
			// mContext.
			stopMusic();
		}
		return 0;
	}

	@Override
	public int search(DeviceType deviceType, String name) {
		// Plug and unplug messages carry this number in arg1; until search runs it stays 0.
		mDeviceType = BFactory.getDeviceNum(deviceType);
		if (mLocalAudioManager.isWiredHeadsetOn()) {
			onPluged();
		}
		return 0;
	}

	@Override
	public int cancel() {
		return 0;
	}

	@Override
	public int uninit(Context context) {
		if (mAudioReceiver != null) {
			context.unregisterReceiver(mAudioReceiver);
			mAudioReceiver = null;
			// Focus is abandoned only when a receiver was registered, which pairs it with the
			// request made in init.
			resumeMusic();
		}
		return 0;
	}

	private class MyOnAudioFocusChangeListener implements
			android.media.AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int changeAudioFocus) {
			Log.i(TAG, "focusChange=" + changeAudioFocus);
		}

	}

	/**
	 * 设置正常模式
	 */
	public void setAudioNormal() {
		mLocalAudioManager.setMode(AudioManager.MODE_NORMAL);// 普通模式
		mLocalAudioManager.setSpeakerphoneOn(false);
		mLocalAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mLastVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * 设置扬声器
	 */
	public void setAudioSpeaker() {
		mLocalAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mLocalAudioManager.setSpeakerphoneOn(true);
	}

	/**
	 * 设置话筒
	 */
	public void setAudioHeadSet() {
		mLocalAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mLocalAudioManager.setSpeakerphoneOn(false);
	}

	/**
	 * 停止其他播放器并禁止播放而引起的声音冲突
	 */
	private void stopMusic() {
		mLocalAudioManager.requestAudioFocus(mFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		Intent intent = new Intent();
		intent.setAction("com.android.music.musicservicecommand.pause");
		intent.putExtra("command", "pause");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 恢复其他播放器并禁止播放而引起的声音冲突
	 */
	private void resumeMusic() {
		mLocalAudioManager.abandonAudioFocus(mFocusListener);
	}

	/**
	 * 耳机插入
	 */
	private void onPluged() {
		Message msg = mResultNotifier.obtainMessage();
		// The plug report uses what = 12288, the device number in arg1 and no object; audio focus
		// is then requested again.
		msg.what = 12288;
		msg.arg1 = mDeviceType;
		msg.obj = null;
		mResultNotifier.sendMessage(msg);
		stopMusic();
	}

	/**
	 * 耳机拔出
	 */
	private void onUnPluged() {
		Message msg = mResultNotifier.obtainMessage();
		// The unplug report uses what = 1014 with arg2 set to 1, and it leaves audio focus
		// untouched.
		msg.what = 1014;
		msg.arg1 = mDeviceType;
		msg.arg2 = 1;
		mResultNotifier.sendMessage(msg);
	}

	class AudioReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a "state" extra are ignored; values other than 0 and 1 fall
			// through both branches.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					onUnPluged();
					String type = intent.getStringExtra("name");
					setAudioNormal();
				} else if (intent.getIntExtra("state", 0) == 1) {
					onPluged();
					String type = intent.getStringExtra("name");
					setAudioHeadSet();
				}
			}

		}
	}
}
