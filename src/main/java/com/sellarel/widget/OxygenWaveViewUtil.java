package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * The pulse wave of an oximeter, fed through oxWaveHandler; the newest sample is at the right.
 */
public class OxygenWaveViewUtil extends OxygenSampleView {

	public static Handler oxWaveHandler;

	public OxygenWaveViewUtil(Context context, AttributeSet attrs, int width, int height) {
		super(context, attrs, width, height);
		oxWaveHandler = handler;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getHeight() / 128f, x = getWidth() - (count - 1) * STEP;
		for (int i = samples.length - count + 1; i < samples.length; i++, x += STEP) {
			canvas.drawLine(x - STEP, getHeight() - samples[i - 1] * scale, x, getHeight() - samples[i] * scale, paint);
		}
	}
}
