/*
 * Compresses a drawable resource to JPEG bytes under a size limit.
 */
package com.sellarel.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * 把图片资源压缩成不超过 maxKB 千字节的 JPEG（分享缩略图）。
	 */
	public static byte[] drwable2ByteArray(Context context, int resId, float maxKB) {
		// A resource that cannot be decoded yields an empty array, not null.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null)
			return new byte[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		do {
			// Reset is needed so each attempt measures only its own output.
			out.reset();
			// Qualities tried are 100, 90, down to 10; e.g. maxKB 32 allows 32768 bytes.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > maxKB * 1024 && quality > 0);
		return out.toByteArray();
	}
}
