/*
 * Gives result screens audio playback through a media ServiceManager that is created and bound
 * once, starting from onAttach. When the service connects, the player is reset, given mode 1 and
 * the list from initVoiceMaterial, and playback is started. onStart publishes this fragment and
 * its manager in the static Controller fields. onStop and onStart pause or restart according to
 * the play state, and onDestroy stops, unbinds and clears those fields. Every playback helper
 * first checks that the manager exists and otherwise does nothing or returns INVALID.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.media.AudioManager;

import com.sellarel.framework.Log;
import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.Controller;
import com.sellarel.media.broad.onCompletedListener;
import com.sellarel.media.broad.onErrorListener;
import com.sellarel.media.broad.onPreparedListener;
import com.sellarel.media.inf.IOnServiceConnectComplete;
import com.sellarel.media.service.ServiceManager;

import java.util.List;

/**
 * 结果fragment基类。
 */
public abstract class BaseResultFragment extends BluetoothFragment implements onCompletedListener, onErrorListener, onPreparedListener,
		IOnServiceConnectComplete {
	/**
	 * Returned for duration, position and play state when there is no manager, and when the
	 * position is past the duration.
	 */
	protected static final int INVALID = 0;

	/**
	 * Created at most once per fragment by initConnectService and shared through
	 * Controller.service while started.
	 */
	private ServiceManager mCloudAudioManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initConnectService();
	}

	/**
	 * Synchronized and null-guarded so only one manager is built and connected; completion arrives
	 * in OnServiceConnectComplete.
	 */
	protected synchronized void initConnectService() {
		if (mCloudAudioManager == null) {
			mCloudAudioManager = new ServiceManager(getActivity());
			mCloudAudioManager.setOnServiceConnectComplete(this);
			mCloudAudioManager.connectService();
		}
	}

	protected void prepared() {
		if (isValid()) {
			// Resets the player, then sets mode 1 and reloads the list from initVoiceMaterial;
			// this runs on onStart unless playback is paused, and on every service connect.
			mCloudAudioManager.reset();
			// 设置播放模式
			setPlayMode(1);
			// 设置待播放的音频列表
			setVoiceMaterial(initVoiceMaterial());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getPlayState() != 3) {
			prepared();
		}
		// The static Controller fields point at this fragment; onDestroy clears the service and the
		// three listeners unless another fragment has taken them since.
		Controller.service = mCloudAudioManager;
		Controller.onCompletedListener = this;
		Controller.errorListener = this;
		Controller.onPreparedListener = this;

		Log.d(getClass().getSimpleName(), "--->onStart");
		if (mCloudAudioManager != null) {
			// Only state 3 calls start here; -1, 2 and unlisted states leave the player as it is.
			switch (mCloudAudioManager.getPlayState()) {
			case -1:
				break;
			case 2:
				break;
			case 3:
				mCloudAudioManager.start();
				break;
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(getClass().getSimpleName(), "--->onStop");

		if (mCloudAudioManager != null) {
			// Only state 2 is paused on stop; onStart restarts only state 3.
			switch (mCloudAudioManager.getPlayState()) {
			case -1:
				break;
			case 2:
				mCloudAudioManager.pause();
				break;
			case 3:
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		Log.d(getClass().getSimpleName(), "--->onDestroy");
		// The speakerphone is forced on before teardown.
		checkSpeakerMicState();
		if (mCloudAudioManager != null) {
			// States 1 to 3 are stopped and any other state only logs a warning; the service is
			// unbound in every case.
			switch (mCloudAudioManager.getPlayState()) {
			case 1:
			case 2:
			case 3:
				mCloudAudioManager.stop();
				break;
			default:
				Log.w(getClass().getSimpleName(), "unexpect play state on destoryed.");
			}
			mCloudAudioManager.unBindService();
			if (Controller.service == mCloudAudioManager) {
				Controller.service = null;
			}
		}
		// A screen opened from this one (the result's detail) has set them to itself in its onStart,
		// which comes before this onDestroy: they are cleared only while they are this fragment's.
		if (Controller.onPreparedListener == this) {
			Controller.onCompletedListener = null;
			Controller.errorListener = null;
			Controller.onPreparedListener = null;
		}
		// The superclass teardown runs last, after the service and the listeners have been
		// released.
		super.onDestroy();

	}

	/**
	 * 确认喇叭可用。
	 */
	public void checkSpeakerMicState() {
		if (getActivity() != null) {
			// "audio" is the value of Context.AUDIO_SERVICE.
			AudioManager audioManager = (AudioManager) getActivity().getSystemService("audio");
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
			}
		}
	}

	/**
	 * 播放音频
	 */
	protected synchronized void playVoiceImpl() {
		Log.e("MusicPlayer", "[playVoice]+");
		checkSpeakerMicState();

		if (mCloudAudioManager == null) {
			Log.w("MusicPlayer", "serviceManager:null.");
			return;
		}
		// State -1 loads the list and sets mode 1, then falls through into case 1 and starts;
		// state 3 also starts; state 2 and other states do nothing.
		switch (mCloudAudioManager.getPlayState()) {
		case -1:
			// 设置待播放的音频列表
			setVoiceMaterial(initVoiceMaterial());
			// 设置播放模式
			mCloudAudioManager.setPlayMode(1);
		case 1:
			mCloudAudioManager.start();
			break;
		case 3:
			// 继续播放
			mCloudAudioManager.start();
			break;

		default:
			break;
		}

		Log.e("MusicPlayer", "[playVoice]-");
	}

	/**
	 * <p>
	 * 媒体播放源的初始化，供子类实现填充方法
	 */
	protected abstract List<Media> initVoiceMaterial();

	/**
	 * 在activity不要主动调用该方法
	 */
	@Override
	public void OnServiceConnectComplete() {
		// prepared resets the player and reloads the list before playVoiceWrapper starts it, so
		// the player state is refreshed on every connect.
		if (mCloudAudioManager != null) {
			Log.e("MusicPlayer", "[OnServiceConnectComplete]+");
			prepared();
			playVoiceWrapper();
			Log.e("MusicPlayer", "[OnServiceConnectComplete]-");
		}
	}

	/**
	 * 供子类调用获得播放源对象.
	 */
	protected List<Media> getVoiceMaterial() {
		// Null until the manager exists; otherwise it is the service's current list.
		if (mCloudAudioManager == null) {
			return null;
		}
		return mCloudAudioManager.getList();
	}

	/**
	 * 设置媒体播放的源。
	 */
	protected void setVoiceMaterial(List<Media> voiceMaterial) {
		// Creates the manager lazily if needed, which still requires getActivity; the list is
		// handed over even before the connection completes.
		if (mCloudAudioManager == null) {
			initConnectService();
		}
		mCloudAudioManager.setList(voiceMaterial);
	}

	/**
	 * 不支持外部人员直接调用此方法。
	 */
	protected void playVoiceWrapper() {
		playVoiceImpl();
	}

	/**
	 * 监听播放播放完成
	 */
	@Override
	public void onComplete() {
		Log.d(getClass().getSimpleName(), "--->onComplete");
	}

	@Override
	public void onError() {
		Log.e(getClass().getSimpleName(), "--->onError");
	}

	@Override
	public void onPrepared() {

	}

	private boolean isValid() {
		if (mCloudAudioManager != null) {
			return true;
		} else {
			Log.e(getClass().getSimpleName(), "--->mCloudAudioManager is null");
			return false;
		}
	}

	/**
	 * 播放
	 */
	public void play() {
		Log.d(getClass().getSimpleName(), "--->play");
		if (isValid()) {
			// Plays again from the manager's current index rather than resuming from the current
			// position.
			mCloudAudioManager.play(mCloudAudioManager.getCurPlayIndex());
		}
	}

	/**
	 * 停止
	 */
	protected void stop() {
		Log.d(getClass().getSimpleName(), "--->stop");
		if (isValid()) {
			mCloudAudioManager.stop();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		Log.d(getClass().getSimpleName(), "--->play");
		if (isValid()) {
			mCloudAudioManager.pause();
		}
	}

	/**
	 * 获取音频总时长
	 */
	protected int getDuration() {
		if (!isValid()) {
			return INVALID;
		}
		Log.d(getClass().getSimpleName(), "--->getDuration:" + mCloudAudioManager.getDuration());
		return mCloudAudioManager.getDuration();
	}

	/**
	 * 获取音频当前时长
	 */
	public int getCurPosition() {
		if (isValid()) {
			Log.v(getClass().getSimpleName(), "--->getCurPosition:" + mCloudAudioManager.getCurPosition());
			// Guards against a position beyond the duration; for example, position 5000 with
			// duration 4000 yields 0.
			return mCloudAudioManager.getCurPosition() <= mCloudAudioManager.getDuration() ? mCloudAudioManager.getCurPosition() : INVALID;
		}
		return INVALID;
	}

	public void seekTo(int secondpos) {
		if (isValid()) {

			// The range is inclusive; with duration 30000, seekTo(30000) is accepted, while -1 and
			// 30001 are only logged.
			if (secondpos >= 0 && secondpos <= mCloudAudioManager.getDuration()) {
				Log.v(getClass().getSimpleName(), "--->seekTo:" + secondpos);
				mCloudAudioManager.seekTo(secondpos);
			} else {
				Log.e(getClass().getSimpleName(), "--->seekTo:" + secondpos + " error,duration:" + mCloudAudioManager.getDuration());

			}
		}
	}

	/**
	 * 设置播放模式
	 */
	protected void setPlayMode(int mode) {
		if (isValid()) {
			mCloudAudioManager.setPlayMode(mode);
		}
	}

	/**
	 * Returns 0 without a manager, and no switch in this class has a case for 0.
	 */
	public int getPlayState() {
		if (!isValid()) {
			return INVALID;
		}
		return mCloudAudioManager.getPlayState();
	}

	/**
	 * Waits 550 ms off the main thread and then plays; an interrupted sleep prints the trace and
	 * still plays, and playVoiceImpl synchronizes on the fragment.
	 */
	public class AutoPlayVoiceThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(550);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playVoiceWrapper();
		}
	}

}
