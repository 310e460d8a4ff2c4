package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that tells its listener of each progress and of reaching its max.
 */
public class MyHorizontalProgressBar extends ProgressBar {

	public interface AbOnProgressListener {

		void onProgress(int progress);

		void onComplete();
	}

	private AbOnProgressListener abOnProgressListener;

	public MyHorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setAbOnProgressListener(AbOnProgressListener listener) {
		abOnProgressListener = listener;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		if (abOnProgressListener != null) {
			abOnProgressListener.onProgress(progress);
			if (getMax() > 0 && progress >= getMax()) {
				abOnProgressListener.onComplete();
			}
		}
	}

	/**
	 * Empties the bar.
	 */
	public void reset() {
		super.setProgress(0);
	}
}
