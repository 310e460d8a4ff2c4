/*
 * getPath turns a picked Uri into a file path through MediaStore. decodeFile loads a file at a
 * power-of-two reduced size. toGrayscale draws a bitmap into a new desaturated copy.
 * CompressImageFunc relies on decodeFile before writing its JPEG.
 */
package com.sellarel.mcloud.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选取图片的辅助方法。
 */
public class ImageCropUtil {

	private static final int MAX_SIDE = 1280;

	/**
	 * 图片 Uri（file、媒体库或文档）对应的文件路径，找不到时为 null。
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A document id such as image:123 keeps only the text after its last colon, which is
			// then looked up as an _ID in the external images table; an id without a colon is used
			// whole.
			String[] id = DocumentsContract.getDocumentId(uri).split(":");
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[]{id[id.length - 1]};
		}
		// try-with-resources closes the cursor and skips a null one, so a failed query just
		// returns null.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args,
				null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/**
	 * 解码图片文件，长边缩到不超过 1280 像素。
	 */
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int side = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// For example, a 4000-pixel long side gives 4000 at size 1, 2000 at size 2 and 1000 at
		// size 4, so size 4 is used; an image of 1280 or less keeps size 1.
		while (side / options.inSampleSize > MAX_SIDE)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * The source bitmap is left unchanged and stays with the caller; the grey copy is a new
	 * ARGB_8888 bitmap of the same size.
	 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
