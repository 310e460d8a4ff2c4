package com.sellarel.cloud.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for timing layout inflation and for turning views into bitmaps and size-limited JPEG
 * bytes.
 */
public class ViewUtil {
	private static final int EXPECTED_HEIGHT = 480;

	private static final int EXPECTED_WIDTH = 320;

	/**
	 * Measures the time in milliseconds taken to inflate the given layout.
	 * 
	 * @param context
	 * @param layoutResourceId
	 * @return elapsed milliseconds
	 */
	public static long instantiateTime(Context context, int layoutResourceId) {
		// Wall-clock milliseconds, so an inflation faster than the clock's resolution reads as 0.
		long time = System.currentTimeMillis();

		LayoutInflater inflater = LayoutInflater.from(context);
		@SuppressWarnings("unused")
		View view = inflater.inflate(layoutResourceId, null);

		return (System.currentTimeMillis() - time);
	}

	/**
	 * compare the inflate time between two layouts.
	 * 
	 * @param context
	 * @param layoutResourceId1
	 * @param layoutResourceId2
	 * @return difference in milliseconds
	 */
	public static long compareInstantiaTime(Context context, int layoutResourceId1, int layoutResourceId2) {
		// Positive means the first layout took longer; each layout is inflated once, so results
		// vary between calls.
		return instantiateTime(context, layoutResourceId1) - instantiateTime(context, layoutResourceId2);
	}

	/**
	 * convert a view to bitmap , then you may want to ensure the view is
	 * avaliable
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap view2Bitmap(View view) {
		// A view that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
		// dimensions, so such a view is refused here.
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			throw new NullPointerException("be sure the view is avaliable");
		}
		view.buildDrawingCache();
		// ARGB_8888 takes 4 bytes per pixel; a 1080x1920 view needs about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales the bitmap down to the expected size and lowers the JPEG quality
	 * until the result is no larger than maxSizeKb kilobytes.
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycleScaled, float maxSizeKb) {
		int quality = 100;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight and returns null, so boundsBitmap is
		// null.
		options.inJustDecodeBounds = true;
		Bitmap boundsBitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0,
				output.toByteArray().length, options);
		int realWidth = options.outWidth;
		int realHeight = options.outHeight;
		// Ratios against 320x480; a 1000x1500 image gives ceil(3.125) = 4 for both, and the larger
		// ratio becomes inSampleSize.
		int widthRatio = (int) Math.ceil(realWidth / (float) EXPECTED_WIDTH);
		int heightRatio = (int) Math.ceil(realHeight / (float) EXPECTED_HEIGHT);

		if (widthRatio > 1 || heightRatio > 1) {
			if (widthRatio > heightRatio) {
				options.inSampleSize = widthRatio;
			} else {
				options.inSampleSize = heightRatio;
			}
		}

		options.inJustDecodeBounds = false;
		Bitmap scaledBitmap = BitmapFactory.decodeByteArray(output.toByteArray(), 0,
				output.toByteArray().length, options);
		recycleBitmap(boundsBitmap);
		// Quality drops by 4 per pass (96, 92, ...) until the bytes fit in maxSizeKb KB; quality
		// 0 or below ends the loop.
		while (output.toByteArray().length / 1024.0F > maxSizeKb) {
			quality = quality - 4;
			if (quality <= 0) {
				break;
			}
			output.reset();
			// saves each intermediate compression step to external storage
			devSavePic(scaledBitmap, quality, output.toByteArray().length);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		// When recycleScaled is false, the decoded copy is left for the garbage collector.
		if (recycleScaled) {
			recycleBitmap(scaledBitmap);
		}
		byte[] bytes = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;

	}

	/**
	 * The file name carries the quality and length, and an existing file of that name is replaced.
	 */
	private static void devSavePic(Bitmap bitmap, int quality, int length) {
		File path = new File(Environment.getExternalStorageDirectory() + "/pic");
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(path + "/temp-" + quality + "-" + length + "-" + ".jpg");
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null and already-recycled bitmaps are skipped, so repeated calls are allowed.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

}
