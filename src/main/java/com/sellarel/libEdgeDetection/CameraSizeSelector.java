/*
 * Picks camera sizes: a preview size whose aspect best matches the screen, and a picture size
 * named as "width*height" with the largest one as fallback.
 */
package com.sellarel.libEdgeDetection;

import android.hardware.Camera;

import java.util.List;

/**
 * 选相机的预览与照片尺寸。
 */
class CameraSizeSelector {

	/**
	 * 宽高比最接近屏幕（screen为横向的宽、高）的尺寸中最大的
	 */
	static Camera.Size selectPreviewSize(List<Camera.Size> sizes, Camera.Size screen, Camera camera) {
		double ratio = screen.width * 1.0 / screen.height;
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			// d below zero means this size's ratio is closer to the screen's than best's. For a
			// 1920x1080 screen (1.778), 1280x720 gives 0 and 1600x1200 gives 0.444.
			double d = Math.abs(size.width * 1.0 / size.height - ratio) - Math.abs(best.width * 1.0 / best.height - ratio);
			// Ratios within 0.01 of each other count as a tie, and the wider size then wins.
			if (d < -0.01 || Math.abs(d) <= 0.01 && size.width > best.width) {
				best = size;
			}
		}
		return best;
	}

	/**
	 * "宽*高"给定的尺寸，没有时为最大的
	 */
	static Camera.Size selectPictureSize(List<Camera.Size> sizes, String widthHeight) {
		// Stays null only when sizes is empty, and null is then returned.
		Camera.Size largest = null;
		for (Camera.Size size : sizes) {
			if ((size.width + "*" + size.height).equals(widthHeight)) {
				return size;
			}
			if (largest == null || size.width * size.height > largest.width * largest.height) {
				largest = size;
			}
		}
		return largest;
	}
}
