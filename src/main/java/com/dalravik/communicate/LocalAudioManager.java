/*
 * Tracks whether a wired headset is plugged in and unmutes the microphone for the device. The
 * constructor reads the current state from AudioManager and records itself as the shared instance,
 * and each headset broadcast then updates the static flag that getHeadsetPlugState reads.
 */
package com.dalravik.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Follows the headset jack (ACTION_HEADSET_PLUG) and keeps the microphone open for the device.
 */
public class LocalAudioManager extends BroadcastReceiver {
	private static LocalAudioManager mInstance;
	private static boolean mPlugged;
	private final AudioManager mAudioManager;

	public LocalAudioManager(Context context, Handler handler) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mPlugged = mAudioManager.isWiredHeadsetOn();
		mInstance = this;
	}

	/** The one made last. */
	public static LocalAudioManager getInstance() {
		return mInstance;
	}

	public static boolean getHeadsetPlugState() {
		return mPlugged;
	}

	public void setMicrophoneOn() {
		mAudioManager.setMicrophoneMute(false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "state" extra is 1 when plugged in; a missing extra defaults to 0 and counts as
		// unplugged.
		mPlugged = intent.getIntExtra("state", 0) == 1;
	}
}
