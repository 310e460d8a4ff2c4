/*
 * Wraps Universal Image Loader as a singleton created on first use. initImageLoader must run
 * before any display call, and its isInited check makes a second call do nothing.
 * displayImageNormal loads a URI into a view with memory and disk caching.
 */
package com.sellarel;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's image loader: Universal Image Loader with the app's display options.
 */
public class CloudImageLoader extends ImageLoader {

	/** 内存和磁盘缓存的常用显示选项 */
	public static final DisplayImageOptions normalDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private static CloudImageLoader instance;

	/**
	 * Synchronized so that two threads calling it first at the same time still get one instance.
	 */
	public static synchronized CloudImageLoader getInstance() {
		if (instance == null) {
			instance = new CloudImageLoader();
		}
		return instance;
	}

	public static void initImageLoader(Context context) {
		if (!getInstance().isInited()) {
			getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public static void displayImageNormal(String uri, ImageView imageView) {
		getInstance().displayImage(uri, imageView, normalDisplayImageOptions);
	}
}
