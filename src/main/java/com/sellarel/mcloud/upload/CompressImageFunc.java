/*
 * Fits into an RxJava chain as a map step. call() creates the target folder, decodes the source
 * through ImageCropUtil.decodeFile, writes the bitmap as JPEG at quality 80 and returns the new
 * file's path.
 */
package com.sellarel.mcloud.upload;

import android.graphics.Bitmap;

import com.sellarel.mcloud.util.ImageCropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * 压缩图片：把filePath的图片（长边缩到不超过1280像素）以JPEG存为path下的fileName，得出新文件的路径。
 */
public class CompressImageFunc implements Func1<Integer, String> {

	private final String path;
	private final String filePath;
	private final String fileName;

	public CompressImageFunc(String path, String filePath, String fileName) {
		this.path = path;
		this.filePath = filePath;
		this.fileName = fileName;
	}

	@Override
	public String call(Integer integer) {
		File out = new File(path, fileName);
		// Creates any missing folders of path so the FileOutputStream below can open the file.
		out.getParentFile().mkdirs();
		Bitmap bitmap = ImageCropUtil.decodeFile(new File(filePath));
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (IOException e) {
			// Func1.call cannot throw checked exceptions, so Exceptions.propagate wraps the
			// IOException in a RuntimeException that reaches the subscriber's onError.
			throw Exceptions.propagate(e);
		} finally {
			// The bitmap is recycled whether or not writing succeeded, because its bytes are no
			// longer needed once the stream is closed.
			bitmap.recycle();
		}
		return out.getPath();
	}
}
