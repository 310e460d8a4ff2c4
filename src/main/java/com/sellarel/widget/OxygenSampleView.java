package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the latest samples of an oximeter's pulse (0 to 127): each message to its handler carries
 * samples separated by spaces, added after the older ones, and the view is drawn again.
 */
abstract class OxygenSampleView extends View {

	protected static final int STEP = 4;
	protected final int[] samples;
	protected int count;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			for (String sample : String.valueOf(msg.obj).trim().split("\\s+")) {
				try {
					int value = Integer.parseInt(sample);
					System.arraycopy(samples, 1, samples, 0, samples.length - 1);
					samples[samples.length - 1] = value;
					count = Math.min(count + 1, samples.length);
				} catch (NumberFormatException e) {
					// not a sample
				}
			}
			invalidate();
		}
	};

	OxygenSampleView(Context context, AttributeSet attrs, int width, int height) {
		super(context, attrs);
		samples = new int[Math.max(width / STEP, 2)];
		setMinimumHeight(height / 5);
		paint.setColor(Color.parseColor("#38D2D4"));
		paint.setStrokeWidth(3);
	}
}
