/*
 * Draws one circle per page of the attached pager's adapter, centred across the view's width and
 * height, and fills the circle of the pager's current item with the fill paint while the rest use
 * the page paint. setViewPager hooks a listener that only invalidates, so each selection makes
 * onDraw read the current item again; nothing is drawn until a pager with an adapter is set.
 */
package com.sellarel.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page; the current page's dot is filled.
 */
public class CirclePageIndicator extends View {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius = 8;
	private ViewPager viewPager;
	private final ViewPager.OnPageChangeListener redraw = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setColor(0xffdadddf);
		fillPaint.setColor(0xff4acddd);
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// Removing before adding keeps the redraw listener registered once when the same pager is
		// set twice.
		view.removeOnPageChangeListener(redraw);
		view.addOnPageChangeListener(redraw);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		// Dots sit three radii apart, leaving one radius of gap; the row spans (3·count−1)·radius.
		// With count 3, radius 8 and width 200, the span is 64, the first centre is (200−64)/2+8 =
		// 76, then 100 and 124.
		float x = (getWidth() - (count * 3 - 1) * radius) / 2 + radius;
		for (int i = 0; i < count; i++, x += radius * 3) {
			canvas.drawCircle(x, getHeight() / 2f, radius, i == viewPager.getCurrentItem() ? fillPaint : pagePaint);
		}
	}
}
