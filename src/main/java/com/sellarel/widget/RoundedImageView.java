package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is cut to a circle (an oval in a view that is not square).
 */
public class RoundedImageView extends ImageView {

	private final Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
