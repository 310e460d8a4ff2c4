/*
 * Draws a green outline on top of the camera preview until stopDrawing hides it.
 */
package com.sellarel.libEdgeDetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 取景框：在预览之上画出放证件或单据的框线，拍照时停画。
 */
public class DrawLineAdapter extends View {

	private final Paint paint = new Paint();
	private boolean drawing = true;

	public DrawLineAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF4CAF50);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void stopDrawing() {
		drawing = false;
		// Forces a redraw so the frame disappears now rather than on the next unrelated draw.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawing) {
			// Insets a tenth of the width and a sixth of the height on each side. A 1080x1920 view
			// gives a rectangle from (108, 320) to (972, 1600).
			int dx = getWidth() / 10, dy = getHeight() / 6;
			canvas.drawRect(dx, dy, getWidth() - dx, getHeight() - dy, paint);
		}
	}
}
