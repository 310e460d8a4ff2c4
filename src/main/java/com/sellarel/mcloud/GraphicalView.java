/*
 * Chart view. onDraw gives the chart the whole view area, and onTouchEvent turns one touch
 * sequence into a pan, a pinch or a tap. The down position, last x and pinch state are shared
 * across that sequence. A drag past the touch slop pans when the renderer allows x panning. A
 * two-finger pinch is sent to gesture listeners as steps. A plain tap first stores the chart's hit
 * as the current selection, then tap listeners are told.
 */
package com.sellarel.mcloud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sellarel.mcloud.chart.XYChart;
import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.tools.SingleTapListener;
import com.sellarel.mcloud.tools.ZoomSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The view a chart draws on. A drag pans the chart's x range where its renderer allows it, a tap
 * selects the nearest point, and a pinch is reported as a wish for a longer or shorter range.
 */
public class GraphicalView extends View {

	private final XYChart mChart;

	private final Paint mPaint = new Paint();

	private final List<PanListener> mPanListeners = new ArrayList<PanListener>();

	private final List<SingleTapListener> mTapListeners = new ArrayList<SingleTapListener>();

	private final List<IGestureDetectedListener> mGestureListeners = new ArrayList<IGestureDetectedListener>();

	private final List<IDetectedSlideListener> mSlideListeners = new ArrayList<IDetectedSlideListener>();

	/**
	 * Set on each tap that ends without a drag or pinch; null when the tap hit no point.
	 */
	private SeriesSelection mSelection;

	/**
	 * x where the sequence began. It decides whether the slop is passed and which way the slide
	 * goes.
	 */
	private float mDownX;

	/**
	 * x of the last pan step; each step pans by the distance from it.
	 */
	private float mLastX;

	/**
	 * True once the drag has passed the slop, until the next ACTION_DOWN.
	 */
	private boolean mSliding;

	/** Set while two fingers pinch; the drag then pans no more until they lift. */
	private ZoomSelector mZoomSelector;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
	}

	public void repaint() {
		postInvalidate();
	}

	public void addPanListener(PanListener listener) {
		mPanListeners.add(listener);
	}

	public void addSingleTapListener(SingleTapListener listener) {
		mTapListeners.add(listener);
	}

	public void addGestureListener(IGestureDetectedListener listener) {
		mGestureListeners.add(listener);
	}

	public void addSlideListener(IDetectedSlideListener listener) {
		mSlideListeners.add(listener);
	}

	/** The point the last tap selected, or null if it hit none. */
	public SeriesSelection getCurrentSeriesAndPoint() {
		return mSelection;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new sequence clears the previous drag and pinch.
			mDownX = mLastX = event.getX();
			mSliding = false;
			mZoomSelector = null;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The pinch is measured from the finger distance at the moment the second finger
			// lands.
			mZoomSelector = new ZoomSelector(getWidth(), distance(event));
			break;
		case MotionEvent.ACTION_MOVE:
			if (mZoomSelector != null) {
				// After a pinch finger lifts, the count can drop to 1 and no step is computed. The
				// selector stays set, so the remaining finger does not pan either.
				ZoomSelector.Operate operate = event.getPointerCount() > 1 ? mZoomSelector.getState(distance(event)) : null;
				if (operate != null) {
					// Re-basing on the current distance makes each reported step relative to the
					// previous one, not to the first touch.
					mZoomSelector = new ZoomSelector(getWidth(), distance(event));
					for (IGestureDetectedListener listener : mGestureListeners) {
						listener.onDelta(operate);
					}
				}
			} else if (mChart.getRenderer().isPanXEnabled()
					&& (mSliding || Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
				// mLastX still holds the down x until sliding starts, so the first step carries
				// the whole distance. With slop 24 and a down at 100, a move to 110 does nothing
				// and a move to 130 pans by 30.
				if (!mSliding) {
					mSliding = true;
					if (mChart.getRenderer().isInScroll()) {
						// Keeps a scrolling parent from taking over the drag once the chart pans.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					for (IDetectedSlideListener listener : mSlideListeners) {
						listener.startSlide(event.getX() < mDownX ? IDetectedSlideListener.Orientation.LEFT : IDetectedSlideListener.Orientation.RIGHT);
					}
				}
				if (mChart.pan(event.getX() - mLastX)) {
					invalidate();
					for (PanListener listener : mPanListeners) {
						listener.panApplied();
					}
				}
				// Moved on even when pan changed nothing, so that step is not applied again later.
				mLastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift ends either a drag, which slide listeners hear about, or a tap. A sequence
			// that included a pinch ends with neither.
			if (mSliding) {
				for (IDetectedSlideListener listener : mSlideListeners) {
					listener.finish();
				}
			} else if (mZoomSelector == null) {
				mSelection = mChart.getSeriesAndPointForScreenCoordinate(event.getX(), event.getY());
				for (SingleTapListener listener : mTapListeners) {
					listener.onSingleTap(event);
				}
			}
			break;
		default:
			break;
		}
		// Returning true for every action keeps this view receiving the rest of each sequence,
		// including moves and the lift.
		return true;
	}

	private static double distance(MotionEvent event) {
		// Uses the first two pointers; it is only called while at least two are down.
		return Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
