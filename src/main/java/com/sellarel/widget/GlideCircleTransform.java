/*
 * Crops a picture to its largest centred square and paints that square through a shader as a
 * filled, anti-aliased circle on a new bitmap, which Glide then uses.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops a picture to a circle.
 */
public class GlideCircleTransform extends BitmapTransformation {

	public GlideCircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The square's side is the shorter edge. A 300×200 picture gives 200, and the crop starts
		// (300−200)/2 = 50 pixels from the left.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
				(toTransform.getHeight() - size) / 2, size, size), BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return result;
	}

	@Override
	public String getId() {
		// Glide keys its cache with this id, and every instance returns the same class name.
		return getClass().getName();
	}
}
