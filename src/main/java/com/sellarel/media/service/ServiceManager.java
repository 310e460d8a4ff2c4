/*
 * Drives one MediaPlayer at a time through a list of Media. play() builds a fresh player for one
 * clip, and onCompletion moves on to the next clip until the list ends, then stops and reports.
 * release() drops the player and clears mPrepared; setList, play and stop all go through it.
 */
package com.sellarel.media.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.Controller;
import com.sellarel.media.inf.IOnServiceConnectComplete;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of clips one after another on Android's MediaPlayer: the spoken results and the
 * fetal heart recordings. Play states: -1 nothing to play, 1 ready, 2 playing, 3 paused. Mode 1
 * plays the list once, mode 0 repeats the current clip.
 */
public class ServiceManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private final Context mContext;
	private IOnServiceConnectComplete mConnectComplete;
	private List<Media> mList = new ArrayList<Media>();
	private MediaPlayer mPlayer;
	private boolean mPrepared;
	/**
	 * mIndex is the clip being played or next to play; stop and setList reset it to 0.
	 */
	private int mPlayMode = 1, mPlayState = -1, mIndex;

	public ServiceManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setOnServiceConnectComplete(IOnServiceConnectComplete connectComplete) {
		mConnectComplete = connectComplete;
	}

	/**
	 * The player is ready at once; the callback still comes afterwards on the main thread, once
	 * the caller has finished setting up.
	 */
	public void connectService() {
		// The callback is posted rather than called directly, so it never runs inside
		// connectService itself, even on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mConnectComplete != null) {
					mConnectComplete.OnServiceConnectComplete();
				}
			}
		});
	}

	public void unBindService() {
		disconnectService();
	}

	public void disconnectService() {
		// Cleared first so that a connect callback still waiting in the main queue finds null and
		// does not fire after disconnecting.
		mConnectComplete = null;
		exit();
	}

	public void exit() {
		release();
	}

	public void setList(List<Media> list) {
		release();
		mList = list == null ? new ArrayList<Media>() : list;
		mIndex = 0;
		// A null or empty list gives state -1, and start() then does nothing.
		mPlayState = mList.isEmpty() ? -1 : 1;
	}

	public List<Media> getList() {
		return mList;
	}

	public void reset() {
		setList(null);
	}

	public void setPlayMode(int mode) {
		mPlayMode = mode;
	}

	public int getPlayState() {
		return mPlayState;
	}

	public int getCurPlayIndex() {
		return mIndex;
	}

	public void start() {
		// In states 2 and -1, start() does nothing.
		if (mPlayState == 3) {
			mPlayer.start();
			mPlayState = 2;
		} else if (mPlayState == 1) {
			play(mIndex);
		}
	}

	public void play(int index) {
		release();
		mIndex = index;
		Media media = mList.get(index);
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		// In mode 0 the player loops, so onCompletion is not called and the clip repeats until it
		// is stopped.
		mPlayer.setLooping(mPlayMode == 0);
		try {
			if (media.getRawPath() != null) {
				mPlayer.setDataSource(media.getRawPath());
			} else {
				mPlayer.setDataSource(mContext,
						Uri.parse("android.resource://" + mContext.getPackageName() + "/" + media.getRawId()));
			}
			mPlayer.prepareAsync();
			// The state is 2 while the clip is still preparing; mPrepared stays false until
			// onPrepared, so duration and position read 0 and seeks are ignored until then.
			mPlayState = 2;
		} catch (Exception e) {
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void pause() {
		// A pause during preparation does nothing, and onPrepared then starts the clip anyway.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPlayState = 3;
		}
	}

	public void stop() {
		release();
		mIndex = 0;
		if (mPlayState != -1) {
			mPlayState = 1;
		}
	}

	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public int getCurPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public void seekTo(int position) {
		if (mPrepared) {
			mPlayer.seekTo(position);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
		if (Controller.service == this && Controller.onPreparedListener != null) {
			Controller.onPreparedListener.onPrepared();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mIndex + 1 < mList.size()) {
			play(mIndex + 1);
			return;
		}
		// At the end of the list, stop() rewinds to the first clip in state 1 before the
		// completion listener runs.
		stop();
		if (Controller.service == this && Controller.onCompletedListener != null) {
			Controller.onCompletedListener.onComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		if (Controller.service == this && Controller.errorListener != null) {
			Controller.errorListener.onError();
		}
		// Returning true tells MediaPlayer the error is handled, so it does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}
}
