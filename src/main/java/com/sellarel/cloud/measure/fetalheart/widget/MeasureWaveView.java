/*
 * Draws a series of integer samples as a smooth curve. Values set through setList or SetTuView are
 * scaled between minValue and maxValue to the plot height. They are placed at evenly spaced x
 * slots across the width minus a 10 dp left inset, and consecutive points are joined by cubic
 * Bézier segments in onDraw. Callers must set showPoint to at least the number of samples, since
 * each sample takes its x from the slot list rebuilt on every draw. setList requests a redraw
 * itself; the other setters only show on the next draw.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MeasureWaveView extends View {
	public MeasureWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MeasureWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MeasureWaveView(Context context) {
		super(context);
		this.context = context;
	}

	private static final int OFFSET_X = 0;

	public static final int RECT_SIZE = 10;

	private int showPoint = 0;

	private int minValue = 100;

	private int maxValue = 0;

	private int orientationVertical = 8;

	private int increaseNum = 0;

	private int count = 0;

	private Point[] mPoints;
	int factLineHeight = 0;

	private int verticalLineSpacing = 10;// 纵线间隔

	private int marginxLeft = 0;
	private int marginyTop = 0;

	int resid = 0;

	ArrayList<Integer> pointValues;

	ArrayList<Double> xlist = new ArrayList<Double>();
	int width = 0;
	int blwidh = 0;
	float xoffset = 0;
	Path path = new Path();

	Context context;

	public int getMarginxLeft() {
		return marginxLeft;
	}

	public void setMarginxLeft(int marginxLeft) {
		this.marginxLeft = marginxLeft;
	}

	public int getMarginyTop() {
		return marginyTop;
	}

	public void setMarginyTop(int marginyTop) {
		this.marginyTop = marginyTop;
	}

	public int getResid() {
		return resid;
	}

	public void setResid(int resid) {
		this.resid = resid;
	}

	public void SetTuView(ArrayList<Integer> list, int maxValue,
			int verticalLineSpacing) {
		this.list = list;
		this.maxValue = maxValue;
		this.verticalLineSpacing = verticalLineSpacing;
	}

	public int getIncreaseNum() {
		return increaseNum;
	}

	public void setIncreaseNum(int increaseNum) {
		this.increaseNum = increaseNum;
	}

	public int getShowPoint() {
		return showPoint;
	}

	public void setShowPoint(int showPoint) {
		this.showPoint = showPoint;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getVerticalLineSpacing() {
		return verticalLineSpacing;
	}

	public void setVerticalLineSpacing(int verticalLineSpacing) {
		this.verticalLineSpacing = verticalLineSpacing;
	}

	public int getOrientationVertical() {
		return orientationVertical;
	}

	public void setOrientationVertical(int orientationVertical) {
		this.orientationVertical = orientationVertical;
	}

	private int pointSize = 0;

	private boolean flag = false;

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		// The plot height is filled once from the view height minus marginyTop and then kept, so a
		// later resize leaves it unchanged unless it is reset to 0 through setFactLineHeight.
		if (factLineHeight == 0) {
			factLineHeight = height - marginyTop;
		}
		Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(Color.GRAY);// 线的颜色
		axisPaint.setStrokeWidth(1f);// 线的宽度
		axisPaint.setStyle(Paint.Style.STROKE);// 设置填充样式
		Paint testPaint = new Paint();

		testPaint.setStyle(Paint.Style.STROKE);// 设置填充样式
		testPaint.setColor(Color.GRAY);// 线的颜色
		width = this.getWidth();
		// The 10 dp inset is converted to pixels and removed from the usable width, so the slots
		// start at blwidh rather than at the left edge.
		blwidh = dip2px(context, 10);
		width = width - blwidh;
		// x positions are rebuilt on every draw
		xlist.clear();
		for (int i = 0; i < getShowPoint(); i++) {
			// Slot i sits at blwidh + i * width / showPoint. A 1090 px view at density 3 gives
			// blwidh 30 and width 1060; with showPoint 100, slot 2 lands at 51.2, truncated to 51
			// when its point is built.
			xlist.add(blwidh + (width) * 1.0 / (getShowPoint()) * i);
		}

		// Returns after the slots are rebuilt but before any drawing, so a null or empty list
		// leaves only the background.
		if (list == null || list.size() == 0) {
			return;
		}
		pointValues = getintfromList(list);
		if (pointValues != null) {
			mPoints = getpoints2List(list, xlist, maxValue - minValue,
					factLineHeight);
			axisPaint.setColor(Color.BLACK);// 线的颜色
			axisPaint.setStyle(Paint.Style.STROKE);// 设置填充样式
			axisPaint.setStrokeWidth(1);
			drawscrollline(mPoints, canvas, axisPaint);
		}

	}

	private void drawscrollline(Point[] ps, Canvas canvas, Paint mPaintPoint) {
		Point mCurrentPoint;
		Point mPrePoint = new Point();
		Point mLastPoint = new Point();
		// Each pass draws one segment from point i to point i+1, so fewer than two points draws
		// nothing.
		for (int i = 0; i < ps.length - 1; i++) {
			mCurrentPoint = ps[i];
			mLastPoint = ps[i + 1];

			// Both control points share the midpoint x but keep the y of their own end, so each
			// segment leaves and enters horizontally, giving a smooth step between samples.
			int wt = (mCurrentPoint.x + mLastPoint.x) / 2;
			Point p3 = new Point();
			Point p4 = new Point();
			p3.y = mCurrentPoint.y;
			p3.x = wt;
			p4.y = mLastPoint.y;
			p4.x = wt;

			Path path = new Path();
			path.moveTo(mCurrentPoint.x, mCurrentPoint.y);
			path.cubicTo(p3.x, p3.y, p4.x, p4.y, mLastPoint.x,
					mLastPoint.y);
			canvas.drawPath(path, mPaintPoint);
		}
	}

	private Point[] getpoints2List(ArrayList<Integer> points,
			ArrayList<Double> x, int splitheight, int factLineHeight) {
		Point[] temp = new Point[points.size()];
		for (int i = 0; i < points.size(); i++) {
			// Maps values linearly so minValue lands at the bottom and maxValue at the top of the
			// plot. With height 200 and range 100 to 200, a value of 150 gives 200 - 100 = 100,
			// which is then shifted down by marginyTop.
			int y = factLineHeight
					- (int) (factLineHeight * ((points.get(i) - minValue) * 1.0 / splitheight));
			temp[i] = new Point(x.get(i).intValue(), y + marginyTop);
		}
		return temp;
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
		// truncating them.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	int offsetCount = 0;

	public ArrayList<Integer> getintfromList(ArrayList<Integer> dList) {
		return dList;
	}

	public void setbg(int color) {
		this.setBackgroundColor(color);
	}

	ArrayList<Integer> list;

	/**
	 * @return the list
	 */
	public ArrayList<Integer> getList() {
		return list;
	}

	/**
	 * @param list
	 *            the list to set
	 */
	public void setList(ArrayList<Integer> list) {
		this.list = list;
		// postInvalidate queues a redraw and may be called off the UI thread, whereas SetTuView
		// stores a list without requesting one.
		this.postInvalidate();
	}

	public int getFactLineHeight() {
		return factLineHeight;
	}

	public void setFactLineHeight(int factLineHeight) {
		this.factLineHeight = factLineHeight;
	}

}
