/*
 * Animation helpers for the measurement guide screens: frame animations on ImageViews, an endless
 * side-to-side shake and a hand-to-device slide. The slide and device animations report that they
 * have finished by sending message codes to the caller's Handler, so that Handler decides what
 * happens next.
 */
package com.sellarel.cloud.base.util;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 测量引导页的动画。帧动画资源须为animation-list。
 */
public class TranslateUtil {

	/**
	 * 播放帧动画
	 */
	public static void frameAnimation(ImageView view, int animRes) {
		// The cast below throws ClassCastException unless animRes is an animation-list, because
		// only then does getDrawable return an AnimationDrawable.
		view.setImageResource(animRes);
		((AnimationDrawable) view.getDrawable()).start();
	}

	/**
	 * 血糖引导图的帧动画
	 */
	public static void TranslatesBloodSugarUtisl(ImageView view, int animRes) {
		frameAnimation(view, animRes);
	}

	/**
	 * 以x为幅度的十分之一左右来回晃动
	 */
	public static void TranslatesUtil(ImageView view, float x) {
		// Example: x = 200 moves the view between -20 and +20 pixels, half a second each way,
		// reversing until the view's animation is cleared.
		TranslateAnimation animation = new TranslateAnimation(-x / 10, x / 10, 0, 0);
		animation.setDuration(500);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}

	/**
	 * 手移向设备，结束后向handler发送4（连接动画）
	 */
	public static void startAnim(ImageView hand, ImageView device, final Handler handler) {
		// The distance is the difference of the left edges at call time, so both views must
		// already be laid out; before layout both lefts are 0 and the hand does not move.
		TranslateAnimation animation = new TranslateAnimation(0, device.getLeft() - hand.getLeft(), 0, 0);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(4);
			}
		});
		hand.startAnimation(animation);
	}

	/**
	 * 播放设备当前图片的帧动画，播完后向handler发送what
	 */
	public static void devAnimation(ImageView device, Handler handler, int what) {
		AnimationDrawable drawable = (AnimationDrawable) device.getDrawable();
		drawable.start();
		// The delay is the sum of all frame durations; for example, three 200 ms frames post what
		// after 600 ms, roughly when one full pass ends.
		int duration = 0;
		for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
			duration += drawable.getDuration(i);
		}
		handler.sendEmptyMessageDelayed(what, duration);
	}
}
