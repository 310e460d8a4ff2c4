package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * The pulse strength of an oximeter as bars, fed through oxHistogramHandler; the newest sample is
 * at the right.
 */
public class OxygenHistogramViewUtil extends OxygenSampleView {

	public static Handler oxHistogramHandler;

	public OxygenHistogramViewUtil(Context context, AttributeSet attrs, int width, int height) {
		super(context, attrs, width, height);
		oxHistogramHandler = handler;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getHeight() / 128f;
		for (int i = samples.length - count; i < samples.length; i++) {
			float left = getWidth() - (samples.length - i) * STEP;
			canvas.drawRect(left, getHeight() - samples[i] * scale, left + STEP - 1, getHeight(), paint);
		}
	}
}
