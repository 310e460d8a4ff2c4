/*
 * HorizontalScrollView that forwards every change of scroll position to its registered listeners
 * through its ScrollViewObserver, in the order they were added.
 */
package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A HorizontalScrollView that tells its listeners of each scroll, so other views can follow it.
 */
public class CustomHorizalScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {

		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * Tells the listeners of a scroll.
	 */
	public static class ScrollViewObserver {

		/**
		 * Listeners are kept in an ArrayList, so adding the same one twice makes it run twice per
		 * scroll.
		 */
		private final List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

		public void NotifyOnScrollChanged(int l, int t, int oldl, int oldt) {
			for (OnScrollChangedListener listener : listeners) {
				listener.onScrollChanged(l, t, oldl, oldt);
			}
		}
	}

	public final ScrollViewObserver mScrollViewObserver = new ScrollViewObserver();

	public CustomHorizalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		mScrollViewObserver.listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, then the new and old offsets are passed on unchanged; for a
		// scroll from x 0 to 40, the listeners get 40, 0, 0, 0.
		super.onScrollChanged(l, t, oldl, oldt);
		mScrollViewObserver.NotifyOnScrollChanged(l, t, oldl, oldt);
	}
}
