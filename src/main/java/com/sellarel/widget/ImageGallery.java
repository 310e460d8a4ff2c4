package com.sellarel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * A row of pictures; a click on one tells the listener which.
 */
public class ImageGallery extends LinearLayout {

	public interface ImgClickListener {

		void imgClick(ViewGroup parent, ImageView imageView, String imgUrl);
	}

	private ImgClickListener imgClickListener;

	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImgClickListener(ImgClickListener listener) {
		imgClickListener = listener;
	}

	/**
	 * @param urls the pictures' addresses, separated by commas
	 */
	public void setImageUrl(String urls) {
		removeAllViews();
		if (TextUtils.isEmpty(urls)) {
			return;
		}
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		for (final String url : urls.split(",")) {
			final ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(4, 4, 4, 4);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (imgClickListener != null) {
						imgClickListener.imgClick(ImageGallery.this, image, url);
					}
				}
			});
			addView(image, new LayoutParams(size, size));
			Glide.with(getContext()).load(url).into(image);
		}
	}
}
