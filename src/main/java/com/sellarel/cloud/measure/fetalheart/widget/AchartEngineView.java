/*
 * Draws a scrolling line chart straight onto a Canvas. It draws a labelled grid of solid and
 * dashed lines, a curve through the integer values in list, a vertical marker at the newest value,
 * and a dot on either the newest point or a chosen one. On the first draw the view fixes a virtual
 * plot width of measureShowTime screens and precomputes one x position per showPoint slot into
 * xlist. Values map to those slots by index, and to heights between minValue and maxValue. Callers
 * set the range, spacing, slot count and labels, then feed values through setList, which is the
 * only setter that triggers a redraw.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class AchartEngineView extends View {
	private static final int OFFSET_X = 0;
	/**
	 * Number of screen widths the virtual plot spans; it multiplies the usable width on the first
	 * draw.
	 */
	private int measureShowTime = 5;// 测量滚动控件多少个点代表一次测量
	/**
	 * 每次测量有多少个点
	 */
	private int showPoint = 0;
	/**
	 * With these defaults the range is 0 - 100, which is negative, so no horizontal lines are
	 * drawn until maxValue is raised above minValue.
	 */
	private int minValue = 100;
	private int maxValue = 0;
	private int orientationVertical = 8;// 纵向行数
	private int increaseNum = 0;// 每次测量相比上次测量增了多少,X坐标文字加上该值
	/**
	 * An array of nulls until onDraw replaces it with one point per list value.
	 */
	private Point[] mPoints = new Point[100];
	/**
	 * Computed once from the view height minus marginyTop while still zero; calling
	 * setFactLineHeight beforehand overrides that.
	 */
	int factLineHeight = 0;// 纵向高度
	private int verticalLineSpacing = 10;
	String xstr = "min";
	String ystr = "";
	private int marginxLeft = 0;
	private int marginyTop = 0;// 上侧的间距
	public final static int RECT_SIZE = 10;
	/**
	 * A non-zero id is applied as the background on every draw.
	 */
	int resid = 0;
	ArrayList<Double> xlist = new ArrayList<Double>();
	private boolean drawFlag = true;//是否刷新点 默认刷新
	private int showCirclePosition = 0;//显示圆点的位置 缺省为0 当新点没来时，指向上一个位置   
	Context context;
	ArrayList<Integer> list;
	ArrayList<Integer> pointValues;
	/**
	 * After the first draw this holds the virtual plot width, not the view width.
	 */
	int width = 0;
	/**
	 * Width of the left label column in pixels (50dp), set on the first draw; grid lines and
	 * points start to its right.
	 */
	int blwidh = 0;
	Path path = new Path();

	public AchartEngineView(Context context) {
		super(context);
		this.context = context;
	}

	public AchartEngineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AchartEngineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void SetTuView(ArrayList<Integer> list, int maxValue,
			int verticalLineSpacing, String xstr, String ystr) {
		// Stores the range and labels without redrawing, and leaves minValue as it is.
		this.list = list;
		this.maxValue = maxValue;
		this.verticalLineSpacing = verticalLineSpacing;
		this.xstr = xstr;
		this.ystr = ystr;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (resid != 0) {
			setBackgroundResource(resid);
		}
		int height = this.getHeight();

		if (factLineHeight == 0) {
			factLineHeight = height - marginyTop;// 纵向数据高度(减去其他空间位置用来展示底部字体等)
		}
		// Number of horizontal bands: min 100, max 180 and spacing 10 give 8 bands and 9 lines. A
		// range smaller than the spacing yields 0, which makes factLineHeight / landIndex below
		// divide by zero.
		int landIndex = (maxValue - minValue) / verticalLineSpacing; // 本轴需要几个格
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		Paint pp = new Paint();
		pp.setStyle(Paint.Style.STROKE);
		pp.setColor(Color.GRAY);

		// Runs only once, so later changes to showPoint, measureShowTime or the view size don't
		// move the slots. With a 1080px view at density 3, blwidh = 150 and width = 930 * 5 =
		// 4650, so 500 slots sit 9.3px apart starting at x = 150.
		if (flag == false) {
			width = this.getWidth();

			blwidh = dip2px(context, 50);
			width = width - blwidh;
			width = width * measureShowTime;// 总宽度
			for (int i = 0; i < getShowPoint(); i++) {
				xlist.add(blwidh + width * 1.0 / getShowPoint() * (i + 0));
			}
			flag = true;
		}

		for (int i = 0; i < landIndex + 1; i++) {
			// 横线的高度
			int lineHeight = factLineHeight - factLineHeight / landIndex * i
					+ marginyTop;
			// The first and last lines (the bottom and top of the plot) run from x = 0, across the
			// label column.
			if (i == landIndex || i == 0) {
				// 画线
				if (i == 0) {
					canvas.drawLine(0, lineHeight, 0 + width + blwidh,
							lineHeight, paint);// 上下(每次画一条横线)
				} else {
					canvas.drawLine(0, lineHeight, 0 + width + blwidh,
							lineHeight, paint);// 上下
				}

			} else if (i % 2 == 0) {
				canvas.drawLine(blwidh, lineHeight, width + blwidh, lineHeight,
						paint);// 横线
				// 画Y坐标文字
				int showtext = i * verticalLineSpacing + getMinValue();// 最大最小间距*i(单位间距)+最小值
				// 单位后缀
				String yLabel = showtext + ystr;
				int yLabelX = blwidh / 2;
				drawline(yLabel, yLabelX, lineHeight, canvas);
			} else {
				path.reset();
				path.moveTo(blwidh, lineHeight);
				path.lineTo(width + blwidh, lineHeight);
				pp.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 },
						1));
				canvas.drawPath(path, pp);

			}

		}

		int stepX = orientationVertical;// 划分的行数
		// Once list holds a screen's worth of values (showPoint / measureShowTime), every new
		// value shifts the vertical grid left by one more slot.
		if (list == null || list.size() < getShowPoint() / measureShowTime) {

		} else {
			// This is the slot width times the number of values past one full screen. With 500
			// slots over 5 screens, a screen holds 100 values, so 100 values shift the grid by one
			// slot and 101 values by two.
			xoffset = 1.0f * width / getShowPoint();
			offsetCount = list.size() - getShowPoint() / measureShowTime + 1;
			xoffset = offsetCount * xoffset;
		}
		paint.setColor(Color.GRAY);
		for (int i = 0; i < stepX; i++) {
			// Vertical lines are spread across the virtual width and moved left by xoffset; any
			// line that lands in the label column is skipped.
			int lineX = (int) (OFFSET_X - xoffset + blwidh + width / stepX * i);
			if (i % 2 == 0 && lineX >= blwidh) {

				canvas.drawLine(lineX, marginxLeft, lineX + 0, factLineHeight
						+ marginxLeft, paint);// 竖轴

				int unitv = i / 2;

				unitv += getIncreaseNum();

				String xLabel = String.valueOf(unitv) + xstr;

				drawline(xLabel, lineX, marginxLeft, canvas);
			} else if (lineX >= blwidh) {
				path.reset();
				path.moveTo(lineX, marginxLeft);
				path.lineTo(lineX, factLineHeight + marginxLeft);
				pp.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 },
						1));
				canvas.drawPath(path, pp);
			}

		}

		if (list == null || list.size() == 0) {

		} else {

			pointValues = getintfromList(list);
			if (pointValues != null) {
				// Each value takes the x of the slot at its index, so list must not be longer than
				// xlist.
				mPoints = getpoints2List(pointValues, xlist, maxValue - minValue,
						factLineHeight);
				paint.setColor(0xffC0C7CE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				drawscrollline(mPoints, canvas, paint);
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.FILL);
				// The marker line sits at the newest value's slot, the same x as the last point.
				int pointCount = getList().size();
				paint.setColor(0xff3EDADA);
				canvas.drawLine(blwidh + OFFSET_X + 1.0f * width
						/ getShowPoint() * (pointCount - 1), marginxLeft, blwidh
						+ OFFSET_X + (pointCount - 1) * (1.0f * width / getShowPoint()), factLineHeight
						+ marginxLeft, paint);
				//判断是否实时显示最后一个点还是显示某个点  true表示显示最后一个点 false表示显示某个点
				if (drawFlag) {
					// When drawFlag is true the dot follows the newest point; otherwise
					// showCirclePosition must index an existing point.
					canvas.drawCircle(mPoints[mPoints.length-1].x, mPoints[mPoints.length-1].y,
							RECT_SIZE, paint);
				}else{
					canvas.drawCircle(mPoints[getShowCirclePosition()].x, mPoints[getShowCirclePosition()].y,
							RECT_SIZE, paint);
				}
			}
		}

	}

	public boolean isDrawFlag() {
		return drawFlag;
	}

	public void setDrawFlag(boolean drawFlag) {
		this.drawFlag = drawFlag;
	}

	public int getShowCirclePosition() {
		return showCirclePosition;
	}

	/**
	 * 设置显示哪个位置的圆点
	 */
	public void setShowCirclePosition(int showCirclePosition) {
		
		this.showCirclePosition = showCirclePosition;
		
	}

	private int pointSize = 0;
	float xoffset = 0;
	int offsetCount = 0;
	/**
	 * Set by the one-time slot setup in onDraw and never cleared.
	 */
	private boolean flag = false;

	/**
	 * 坐标点转为矩形
	 */
	private RectF pointToRect(Point p) {
		// A square of side RECT_SIZE centred on p; with RECT_SIZE 10 it spans 5 pixels each way.
		return new RectF(p.x - RECT_SIZE / 2, p.y - RECT_SIZE / 2, p.x
				+ RECT_SIZE / 2, p.y + RECT_SIZE / 2);
	}

	/**
	 * Joins each pair of neighbours with a cubic curve whose control points share the midpoint x
	 * and take the heights of the two ends, so the line leaves and enters every point flat. Fewer
	 * than two points draw nothing.
	 */
	private void drawscrollline(Point[] points, Canvas canvas, Paint paint) {
		Path path = null;// 路径
		Point first = new Point();
		Point second = new Point();
		for (int i = 0; i < points.length - 1; i++) {
			second.x = points[i + 1].x;
			second.y = points[i + 1].y;

			first.x = points[i].x;
			first.y = points[i].y;

			Point p3 = new Point();
			p3.x = (second.x + first.x) / 2;

			Point p4 = new Point();
			p4.x = (second.x + first.x) / 2;
			p4.y = second.y;

			p3.y = first.y;
			p4.x = (second.x + first.x) / 2;
			path = new Path();
			path.moveTo(first.x, first.y);
			path.cubicTo(p3.x, p3.y, p4.x, p4.y, second.x, second.y);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * 求坐标点
	 */
	private Point[] getpoints2List(ArrayList<Integer> intValues,
			ArrayList<Double> xlist, int range, int height) {
		Point[] res = new Point[intValues.size()];
		for (int i = 0; i < intValues.size(); i++) {
			// Scales a value into the plot height measured up from the bottom. With min 100, max
			// 180 and height 400, a value of 140 lands at 400 - 200 = 200, and marginyTop is then
			// added.
			int y = height
					- (int) (height * (1.0 * (intValues.get(i) - minValue) / (range)));
			res[i] = new Point(xlist.get(i).intValue(), y + marginyTop);
		}
		return res;
	}

	/**
	 * 画文本
	 */
	private void drawline(String str, int x, int y, Canvas canvas) {
		// Text is centred on x with a 30px italic face looked up by family name; y is the
		// baseline.
		Paint p = new Paint();
		p.setAlpha(255);
		p.setTextSize(30);
		Typeface typeface = Typeface.create("宋体", Typeface.ITALIC);
		p.setTypeface(typeface);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(str, x, y, p);
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 50dp at density 3 gives 150.5, which
		// truncates to 150.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Returns the same list object, not a copy.
	 */
	public ArrayList<Integer> getintfromList(ArrayList<Integer> list) {
		return list;
	}

	public void setbg(int color) {
		setBackgroundColor(color);
	}

	public String getXstr() {
		return xstr;
	}

	public void setXstr(String xstr) {
		this.xstr = xstr;
	}

	public String getYstr() {
		return ystr;
	}

	public void setYstr(String ystr) {
		this.ystr = ystr;
	}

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

	public int getFactLineHeight() {
		return factLineHeight;
	}

	public void setFactLineHeight(int factLineHeight) {
		this.factLineHeight = factLineHeight;
	}

	public ArrayList<Integer> getList() {
		return list;
	}

	public void setList(ArrayList<Integer> list) {
		this.list = list;
		// The scroll in onDraw follows the list length, so once list is long enough each new
		// value moves the grid.
		invalidate();
	}

	public int getMeasureShowTime() {
		return measureShowTime;
	}

	public void setMeasureShowTime(int measureShowTime) {
		this.measureShowTime = measureShowTime;
	}

}
