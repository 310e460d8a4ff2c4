package com.sellarel;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Image helpers on Glide: a local file, a web address, and freeing the memory cache.
 */
public class ViewUtils {

	public static void loadImage(String filePath, ImageView target) {
		Glide.with(target.getContext()).load(new File(filePath)).into(target);
	}

	public static void displayImage(String url, ImageView target) {
		Glide.with(target.getContext()).load(url).into(target);
	}

	public static void release(Context context) {
		Glide.get(context).clearMemory();
	}
}
