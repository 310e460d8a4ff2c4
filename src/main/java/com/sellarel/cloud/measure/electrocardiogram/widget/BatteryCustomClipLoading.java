/*
 * Draws a battery icon: a white outline with a small terminal on the right, filled in proportion
 * to the level set through batteryLevel.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recorder's battery: an outline filled to the level (0-100), red below 20.
 */
public class BatteryCustomClipLoading extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mLevel;

	public BatteryCustomClipLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void batteryLevel(int level) {
		// Clamps the level to 0..100, so 130 becomes 100 and -5 becomes 0; invalidate then redraws
		// with the new level.
		mLevel = Math.max(0, Math.min(100, level));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The terminal on the right takes a tenth of the width.
		float w = getWidth(), h = getHeight(), head = w / 10;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(1, 1, w - head, h - 1, mPaint);
		canvas.drawRect(w - head, h / 3, w - 1, h * 2 / 3, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mLevel < 20 ? Color.RED : Color.GREEN);
		// The fill scales with the level inside a 3 px margin. With width 100 and level 50, head
		// is 10 and the fill runs from 3 to 3 + 84 * 50 / 100 = 45.
		canvas.drawRect(3, 3, 3 + (w - head - 6) * mLevel / 100, h - 3, mPaint);
	}
}
