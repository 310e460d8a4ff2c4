/*
 * Draws a line chart over a time x axis. It picks x label positions, formats each one as a
 * month-day or "today" date at midnight or as HH:mm otherwise, and draws a vertical grid line at
 * each. The XYSeries drawSeries override picks the drawing mode from the series status: one
 * highlighted point, points only, or lines with points and an optional filled area. The plain path
 * draw then lays horizontal bands from the renderer's range list over the line. calcRealPos stores
 * the content bounds and y scale once, and getYPos and drawRectangle read those stored values.
 */
package com.sellarel.mcloud.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Xfermode;

import com.sellarel.mcloud.model.ExceptRange;
import com.sellarel.mcloud.model.Point;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.BasicStroke;
import com.sellarel.mcloud.renderer.DefaultRenderer;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer.Orientation;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeSpecialChart extends LineChart {

	public static final String TYPE = "TimeSpecialChart";

	/**
	 * 两个星期
	 */
	public static final long WEEK_TWO = 7 * 24 * 60 * 60 * 1000l + 7 * 24 * 60 * 60 * 1000l;

	/**
	 * 一周
	 */
	public static final long WEEK = 7 * 24 * 60 * 60 * 1000l;

	/**
	 * 一个月.
	 */
	public static final long MONTH = 30 * 24 * 60 * 60 * 1000l;

	public static final long DAY = 24 * 60 * 60 * 1000l;

	public static final long HOUR = 60 * 60 * 1000l;

	private static final long serialVersionUID = 1L;


	/**
	 * Content-area bounds in pixels, filled only by the first calcRealPos call; left and right
	 * become the horizontal extent of the range bands and bottom is the origin of getYPos.
	 */
	private int top;

	private int bottom;

	private int left;

	private int right;


	/**
	 * Set only by the package-private constructor; the public constructor leaves both multipliers
	 * at 0.
	 */
	private float firstMultiplier;

	private float secondMultiplier;

	/**
	 * Scratch points reused by the drawing loops, so each segment does not allocate a new Point.
	 */
	private Point p1 = new Point();
	private Point p2 = new Point();
	private Point p3 = new Point();

	/**
	 * Becomes true after the first calcRealPos, so later layout passes keep the first bounds and
	 * scale.
	 */
	private boolean isReceive = false;

	/**
	 * The two multipliers always sum to 1, here 0.33 and 0.67.
	 */
	TimeSpecialChart() {
		firstMultiplier = 0.33f;
		secondMultiplier = 1 - firstMultiplier;
	}

	public TimeSpecialChart(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context, dataset, renderer);
	}

	/**
	 * mDateFormat feeds getDateFormat(double, double); the axis labels themselves are formatted by
	 * demandFormat.
	 */
	public String getDateFormat() {
		return mDateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.mDateFormat = dateFormat;
	}

	@Override
	protected void drawXLabels(List<Double> xLabels, Double[] xTextLabels, Canvas canvas, Paint paint, int labelLeft, int labelTop, int labelBottom, double xPixels,
			double xMin, double xMax) {
		int size = xLabels.size();
		float strokeWidth = paint.getStrokeWidth();

		try {
			// The cast fails if series renderer 0 is not an XYSeriesRenderer; the exception is
			// caught and printed so labels and grid still draw at the original width.
			paint.setStrokeWidth(((XYSeriesRenderer) mRenderer.getSeriesRendererAt(0)).getLineWidth());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (size > 0) {
			boolean showLabels = mRenderer.isShowLabels();
			boolean showGridY = mRenderer.isShowGridY();

			for (int index = 0; index < size; index++) {
				double value = xLabels.get(index);
				long diff = Math.round(value);
				// Maps the rounded millisecond value to pixels, e.g. xMin 1000, value 4000 and
				// xPixels 0.01 put the label 30 px right of labelLeft.
				float pointX = (float) (labelLeft + (diff - xMin) * xPixels);
				if (showLabels) {
					paint.setColor(mRenderer.getXLabelsColor());
					// The text baseline sits 4/3 of the label text size plus the padding below
					// labelBottom.
					drawText(canvas, demandFormat(diff), pointX, labelBottom + mRenderer.getLabelsTextSize() * 4 / 3 + mRenderer.getXLabelsPadding(), paint, mRenderer.getXLabelsAngle());
				}
				if (showGridY) {
					// The same Paint is used for later drawing, so color, style and path effect
					// are saved here and restored once the grid line is drawn.
					int color = paint.getColor();
					Paint.Style style = paint.getStyle();
					PathEffect effect = paint.getPathEffect();

					paint.setColor(mRenderer.getGridColor());

					if (mRenderer.isYGridDash()) {
						// this.effect is the inherited dash effect; the local effect keeps the
						// paint's previous one for restoring.
						paint.setPathEffect(this.effect);
					}

					path.reset();
					path.moveTo(pointX, labelBottom);
					paint.setStyle(Style.STROKE);
					path.lineTo(pointX, labelTop);
					path.close();
					canvas.drawPath(path, paint);
					paint.setPathEffect(effect);
					paint.setColor(color);
					paint.setStyle(style);
				}
			}
		}

		// Runs even when xLabels is empty, so custom text labels still appear.
		drawXTextLabels(xTextLabels, canvas, paint, true, labelLeft, labelTop, labelBottom, xPixels, xMin, xMax);

		paint.setStrokeWidth(strokeWidth);
	}

	/**
	 * 根据合适的格式将时间转换成字符串：整点零分显示日期（当天显示"今天"），否则显示HH:mm。
	 */
	private String demandFormat(long time) {
		// Midnight is tested in the default time zone. A value at 00:00 today gives "今天" when the
		// default locale is zh_CN or zh and "today" otherwise. 00:00 on any other day gives
		// month-day, and 14:30 gives "14:30".
		String date = "";
		// 创建两份Calendar
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);

		if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
			if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
				if (!(Locale.getDefault().toString().equals(Locale.CHINA.toString()) || Locale.getDefault().toString().equals(Locale.CHINESE.toString()))) {
					date = "today";
				} else {
					date = "今天";
				}
			} else {
				date = format.format(calendar.getTime());
			}
		} else {

			// Reuses the same formatter with an hour:minute pattern instead of month-day.
			format.applyLocalizedPattern("HH:mm");
			date = format.format(new Date(time));

		}

		return date;
	}

	public boolean isRenderPoints(SimpleSeriesRenderer renderer) {
		// Returning false means drawSeries never hands points to the scatter points chart.
		return false;
	}

	/**
	 * 绘制Chart的图例.
	 */
	protected int drawLegend(Canvas canvas, DefaultRenderer renderer, String[] titles, int legendLeft, int legendRight, int y, int width, int height, int legendSize, Paint paint,
			boolean calculate) {
		// legendHeight starts at 32 and grows by one legend text size per wrapped row; the
		// returned height adds one more text size.
		float legendHeight = 32;
		int originalColor = paint.getColor();
		if (renderer.isShowLegend()) {
			float currentX = legendLeft;
			float currentY = y + height - legendSize + legendHeight;
			paint.setTextAlign(Align.LEFT);
			paint.setTextSize(renderer.getLegendTextSize());
			// The last two series are left out of the legend, e.g. 5 titles and 5 renderers list
			// items 0, 1 and 2 only.
			int len = Math.min(titles.length - 2, renderer.getSeriesRendererCount() - 2);
			for (int k = 0; k < len; k++) {
				SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(k);
				float shapeWidth = getLegendShapeWidth(k);
				if (seriesRenderer.isShowLegendItem()) {
					String title = titles[k];
					// Series colors are used only when titles and renderers match in count;
					// otherwise every item is light gray.
					if (titles.length == renderer.getSeriesRendererCount()) {
						paint.setColor(seriesRenderer.getColor());
					} else {
						paint.setColor(Color.LTGRAY);
					}
					float[] widths = new float[title.length()];
					paint.getTextWidths(title, widths);
					float textWidth = 0;
					for (float charWidth : widths) {
						textWidth += charWidth;
					}
					// An item is the shape width, a 10 px gap, then the summed glyph widths of its
					// title.
					float itemWidth = shapeWidth + 10 + textWidth;
					// Only items after the first may wrap to a new row, which resets x to
					// legendLeft.
					if (k > 0) {
						if (getExceed(currentX + itemWidth, renderer, legendRight, width)) {
							currentX = legendLeft;
							currentY += renderer.getLegendTextSize();
							legendHeight += renderer.getLegendTextSize();
						}
					}
					// If the item still overflows after wrapping, breakText counts how many
					// characters fit in the remaining width and the title is cut there with "...".
					// The vertical orientation measures against the full width instead of
					// legendRight.
					if (getExceed(currentX + itemWidth, renderer, legendRight, width)) {
						float maxWidth;
						if (isVertical(renderer)) {
							maxWidth = width - currentX - shapeWidth - 10;
						} else {
							maxWidth = legendRight - currentX - shapeWidth - 10;
						}
						int charCount = paint.breakText(title, true, maxWidth, widths);
						title = title.substring(0, charCount) + "...";
					}
					// With calculate true nothing is drawn, so the call only measures the legend
					// height.
					if (!calculate) {
						drawString(canvas, title, currentX, currentY, paint);
						drawLegendShape(canvas, seriesRenderer, currentX + shapeWidth + 5, currentY, k, paint);
					}
					currentX += itemWidth;
				}
			}
		}
		paint.setColor(originalColor);
		return Math.round(renderer.getLegendTextSize() + legendHeight);
	}

	@Override
	protected void calcRealPos(int contentTop, int contentBottom, int contentLeft, int contentRight, double[] maxX, double[] minX, double[] maxY, double[] minY) {
		if (!isReceive) {
			// Only the first call stores anything; yPixelsPerUnit takes maxY[0] and minY takes
			// minY[0] from the arrays passed in.
			isReceive = true;
			this.bottom = contentBottom;
			this.top = contentTop;
			this.left = contentLeft;
			this.right = contentRight;

			this.yPixelsPerUnit = maxY[0];
			this.minY = minY[0];
		}
	}

	/**
	 * 设置画笔风格
	 */
	private void setStroke(Cap cap, Join join, float miter, Style style, PathEffect effect, Paint paint) {
		// Sets all five stroke settings in one call, so drawSeries can restore the saved set just
		// as it applied the renderer's.
		paint.setStrokeCap(cap);
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(miter);
		paint.setPathEffect(effect);
		paint.setStyle(style);
	}

	/**
	 * x轴每单位对应的像素
	 */
	private double xPixelsPerUnit;
	/**
	 * y轴每单位对应的像素
	 */
	private double yPixelsPerUnit;
	/**
	 * y轴最小值
	 */
	private double minY;
	/**
	 * x轴最小的值
	 */
	private double minX;

	@Override
	protected void drawSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, Orientation orientation,
			int startIndex) {
		// Saves the paint's stroke settings first, because they are restored at the end only when
		// a renderer stroke replaced them.
		BasicStroke stroke = renderer.getStroke();
		
		//保存当前使用的画笔设置
		Cap currentCap = paint.getStrokeCap();
		Join join = paint.getStrokeJoin();
		float strokeMiter = paint.getStrokeMiter();
		PathEffect effect = paint.getPathEffect();
		Style style = paint.getStyle();
		
		if(stroke!=null){
			PathEffect pathEffect;
			if (stroke.getIntervals() != null) {
				// A dash pattern is built only when the stroke has intervals; without intervals
				// the path effect is cleared.
				pathEffect = new DashPathEffect(stroke.getIntervals(), stroke.getPhase());
			} else {
				pathEffect = null;
			}
			
			setStroke(stroke.getCap(),stroke.getJoin(),stroke.getMiter(), Style.FILL_AND_STROKE, pathEffect, paint);
		}
		
		// Status 2 draws one highlighted point, status 1 draws only points, and any other status
		// draws the full line.
		if (series.getStatus() == 2) {
			drawSelectedSeries(series, canvas, paint, points, renderer);
		} else if (series.getStatus() == 1) {
			float strokeWidth = paint.getStrokeWidth();
			paint.setStrokeWidth(((XYSeriesRenderer) renderer).getLineWidth());
			paint.setColor(renderer.getColor());
			paint.setStyle(Style.STROKE);
			// Each pass draws the point at index and stops before the last pair; the call after
			// the loop draws that last point, so the list needs at least one x,y pair.
			for (int index = 0; index < points.size(); index += 2) {
				if (index + 3 >= points.size()) {
					continue;
				}
				p1.setX(points.get(index));
				p1.setY(points.get(index + 1));
				p2.setX(points.get(index + 2));
				p2.setY(points.get(index + 3));
				drawPoint(canvas, points.get(index), points.get(index + 1), mRenderer.getPointSize(), paint);
			}
			drawPoint(canvas, points.get(-2 + points.size()), points.get(-1 + points.size()), mRenderer.getPointSize(), paint);
			paint.setStrokeWidth(strokeWidth);
		} else {
			drawSeries(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex);
		}

		if (isRenderPoints(renderer)) {
			ScatterChart pointsChart = getPointsChart();
			if (pointsChart != null) {
				pointsChart.drawSeries(canvas, paint, points, renderer, yAxisValue, seriesIndex, startIndex);
			}
		}

		// The alignment set by orientation is replaced by the renderer's own alignment whenever
		// chart values are shown.
		paint.setTextSize(renderer.getChartValuesTextSize());
		if (orientation == Orientation.HORIZONTAL) {
			paint.setTextAlign(Align.CENTER);
		} else {
			paint.setTextAlign(Align.LEFT);
		}

		if (renderer.isDisplayChartValues()) {
			paint.setTextAlign(renderer.getChartValuesTextAlign());
			drawChartValuesText(canvas, series, renderer, paint, points, seriesIndex, startIndex);
		}

		if (stroke != null) {
			setStroke(currentCap, join, strokeMiter, style, effect, paint);
		}

	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer, float yAxisValue, int seriesIndex, int startIndex) {
		// Lines use the series line width, and the paint's previous width is restored at the end.
		int size = points.size();

		XYSeriesRenderer seriesRenderer = (XYSeriesRenderer) renderer;

		float strokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(seriesRenderer.getLineWidth());

		if (seriesRenderer.isFillBelowLine()) {
			paint.setColor(seriesRenderer.getFillBelowLineColor());
			// Builds the fill polygon from a copy of the points. The first x moves 1 px right,
			// then (last x, yAxisValue) and (first x, yAxisValue) are added. For points
			// [10,50,20,40] the list becomes [11,50,20,40,20,axis,11,axis].
			List<Float> arrayList = new ArrayList<Float>();
			for (Float value : points) {
				arrayList.add(value);
			}
			arrayList.set(0, 1 + points.get(0));
			arrayList.add(arrayList.get(size - 2));
			arrayList.add(Float.valueOf(yAxisValue));
			arrayList.add(arrayList.get(0));
			arrayList.add(arrayList.get(size + 1));
			// Covers all size/2 + 2 pairs and clamps any negative y to 0, so the fill never
			// reaches above the canvas top.
			for (int index = 0; index < size + 4; index += 2) {
				if (arrayList.get(index + 1) < 0f) {
					arrayList.set(index + 1, 0f);
				}
			}
			paint.setStyle(Style.FILL);
			drawPath(canvas, arrayList, paint, true);
		}
		// The stroke is drawn after the fill, so the line stays on top of the filled area.
		paint.setColor(renderer.getColor());
		paint.setStyle(Style.STROKE);

		drawPath(canvas, points, paint, false);

		paint.setStrokeWidth(strokeWidth);
	}

	protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {

		// With circular true the points form one closed path, filled or stroked by the paint's
		// current style.
		if (circular) {
			path.reset();
			path.moveTo(points.get(0), points.get(1));
			for (int index = 2; index + 1 < points.size(); index += 2) {
				path.lineTo(points.get(index), points.get(index + 1));
			}
			path.close();
			canvas.drawPath(path, paint);
			return;
		}
		paint.setStyle(Style.STROKE);
		// Draws a segment and the start point for each pair but the last; the last point is drawn
		// after the loop, which needs at least one x,y pair.
		for (int index = 0; index < points.size(); index += 2) {
			if (index + 3 >= points.size()) {
				continue;
			}

			p1.setX(points.get(index));
			p1.setY(points.get(index + 1));
			p2.setX(points.get(index + 2));
			p2.setY(points.get(index + 3));

			drawLine(canvas, paint, p1, p2);
			drawPoint(canvas, points.get(index), points.get(index + 1), mRenderer.getPointSize(), paint);

		}

		drawPoint(canvas, points.get(-2 + points.size()), points.get(-1 + points.size()), mRenderer.getPointSize(), paint);

		// 绘制异常矩形
		drawRectangle(canvas, paint, left, right);

	}

	private void drawLine(Canvas canvas, Paint paint, Point p1, Point p2) {
		canvas.drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY(), paint);
	}
	
	//获取线段和上下界的交点.
	private List<Point> getIntersectedPoint(Point p1, Point p2) {
		// Fits y = a*x + b through the two points, where equal x values would divide by zero and
		// are rejected. It returns the crossings with the two screen levels, in an order that
		// depends on the slope's sign.
		List<Point> pList = new ArrayList<Point>();
		if (p2.getX() == p1.getX()) {
			throw new IllegalArgumentException("Can not compare the same x coordinate");
		}
		float a = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
		float b = p1.getY() - a * p1.getX();
		Point p3 = null;
		Point p4 = null;

		if (a > 0) {
			p3 = getIntersectedPoint(p1, p2, a, b, (float) getFloorPosInScreen());
			p4 = getIntersectedPoint(p1, p2, a, b, (float) getCeilPosInScreen());
		} else {
			p3 = getIntersectedPoint(p1, p2, a, b, (float) getCeilPosInScreen());
			p4 = getIntersectedPoint(p1, p2, a, b, (float) getFloorPosInScreen());
		}
		if (p3 != null)
			pList.add(p3);
		if (p4 != null)
			pList.add(p4);
		return pList;
	}

	private Point getIntersectedPoint(Point p1, Point p2, float a, float b, float y) {
		Point point = null;
		// The test is strict, so a level that only touches an endpoint, or a horizontal segment,
		// gives null. For (0,100) to (10,0), a = -10 and b = 100, so y 50 gives x 5.
		if ((y > p1.getY() && y < p2.getY()) || (y < p1.getY() && y > p2.getY()))
			point = new Point((y - b) / a, y);
		return point;
	}

	private double getCeilPosInScreen() {
		// Returns the screen y of the renderer's floor value, while getFloorPosInScreen returns
		// that of the ceil value.
		return getYPos(mRenderer.getFloorYValue());
	}

	private double getFloorPosInScreen() {
		return getYPos(mRenderer.getCeilYValue());
	}

	/**
	 * 获取两点的中心点
	 * 
	 * @param ret
	 *            中心点的坐标
	 * @param p1
	 *            点1的坐标
	 * @param p2
	 *            点2的坐标
	 */
	private void calcControlPoint(Point ret, Point p1, Point p2) {
		if (p1 == null || p2 == null) {
			throw new NullPointerException("must be sure that the points have been instantiated");
		}
		// Halfway point, e.g. (0,0) and (10,20) give (5,10).
		ret.setX(p1.getX() + (p2.getX() - p1.getX()) * 0.5f);
		ret.setY(p1.getY() + (p2.getY() - p1.getY()) * 0.5f);
	}

	/**
	 * 获取真实的y坐标值
	 */
	private float getYPos(double value) {
		// Screen y grows downward, so larger values sit higher; with bottom 500, yPixelsPerUnit 2,
		// minY 10 and value 60 the result is 400.
		double yRealValue = bottom - yPixelsPerUnit * (value - minY);
		return (float) yRealValue;
	}

	/**
	 * 获取x真实的值
	 */
	private float getXPos(double value) {
		// x counterpart of getYPos, measured from left.
		double xRealValue = left + xPixelsPerUnit * (value - minX);
		return (float) xRealValue;
	}

	/**
	 * 绘制上下矩形界限，看起来比较舒服一点.
	 * 
	 * @param canvas
	 * @param paint
	 * @param left
	 *            矩形左边界
	 * @param right
	 *            矩形右边界
	 */
	private void drawRectangle(Canvas canvas, Paint paint, float left, float right) {

		// A null or empty range list draws nothing.
		if (mRenderer.getRangeList() == null || mRenderer.getRangeList().size() == 0) {
			return;
		}

		// Each range becomes a filled band from the screen y of its bottom to that of its top,
		// across left to right. Style and color are restored after each band.
		for (ExceptRange range : mRenderer.getRangeList()) {
			Style style = paint.getStyle();
			int color = paint.getColor();
			paint.setStyle(Style.FILL);
			paint.setColor(range.color);
			canvas.drawRect(left, getYPos(range.bottom), right, getYPos(range.top), paint);
			paint.setStyle(style);
			paint.setColor(color);

		}

	}

	private void drawPoint(Canvas canvas, float x, float y, float radius, Paint paint) {
		// Fills the circle whatever the paint's current style, then restores style and transfer
		// mode.
		Style style = paint.getStyle();
		Xfermode xfermode = paint.getXfermode();
		paint.setStyle(Style.FILL);

		canvas.drawCircle(x, y, radius, paint);

		paint.setStyle(style);
		paint.setXfermode(xfermode);
	}

	/**
	 * 绘制被选择的Seris.
	 */
	private void drawSelectedSeries(XYSeries series, Canvas canvas, Paint paint, List<Float> points, SimpleSeriesRenderer renderer) {
		// Draws only when the series has exactly one point (two coordinates).
		if (points == null || points.size() != 2) {
			return;
		}
		int color = paint.getColor();
		paint.setColor(series.getSelectColor());
		drawPoint(canvas, points.get(0), points.get(1), series.getSelectSize(), paint);
		paint.setColor(color);
	}

	/**
	 * 根据比例，计算斜率的确定点.
	 * 
	 * @param points
	 * @param ret
	 * @param firstIndex
	 * @param secondIndex
	 * @param multiplier
	 */
	private void calc(List<Float> points, Point ret, int firstIndex, int secondIndex, float multiplier) {
		float x1 = points.get(firstIndex);
		float y1 = points.get(firstIndex + 1);
		float x2 = points.get(secondIndex);
		float y2 = points.get(secondIndex + 1);
		// Linear interpolation, e.g. multiplier 0.33 between (0,0) and (30,60) gives (9.9,19.8).
		ret.setX(x1 + (x2 - x1) * multiplier);
		ret.setY(y1 + (y2 - y1) * multiplier);

	}

	private String mDateFormat;
	private Double mStartPoint;

	private DateFormat getDateFormat(double start, double end) {
		SimpleDateFormat sdf = null;
		if (mDateFormat != null) {
			// SimpleDateFormat rejects an invalid pattern with an exception, and the code then
			// falls back to HH:mm.
			try {
				sdf = new SimpleDateFormat(mDateFormat);
			} catch (Exception e) {
				sdf = new SimpleDateFormat("HH:mm");
			}
		} else {
			sdf = new SimpleDateFormat("HH:mm");

		}

		return sdf;
	}

	public String getChartType() {
		return TYPE;
	}

	@Override
	protected List<Double> getXLabels(double start, double end, int maxLabels) {
		List<Double> labels = new ArrayList<Double>();
		// Without rounded labels the positions come from the first series' own x values inside
		// [start, end].
		if (!mRenderer.isXRoundedLabels()) {
			if (mDataset.getSeriesCount() > 0) {
				XYSeries series = mDataset.getSeriesAt(0);

				int count = series.getItemCount();

				int n = 0;

				int firstIndex = -1;
				for (int index = 0; index < count; index++) {
					double value = series.getX(index);
					if ((start <= value) && (value <= end)) {
						n++;
						if (firstIndex < 0) {
							firstIndex = index;
						}
					}
				}

				if (n < maxLabels) {
					// Reads n consecutive items from firstIndex, which relies on the in-range x
					// values lying next to each other; with n = 0 the loop does not run.
					for (int index = firstIndex; index < firstIndex + n; index++) {
						labels.add(Double.valueOf(series.getX(index)));
					}

				} else {
					// Samples indices round(m * n / maxLabels), e.g. n 20 and maxLabels 5 give
					// indices 0, 4, 8 and so on. The range check keeps only values inside [start,
					// end], and no more than maxLabels are added.
					float temp = (float) n / maxLabels;
					int added = 0;
					for (int m = 0; m < count; m++) {
						if (added >= maxLabels)
							break;
						double value = series.getX(Math.round(m * temp));
						if ((start <= value) && (value <= end)) {
							labels.add(Double.valueOf(value));
							added++;
						}
					}
				}
			} else {
				labels = super.getXLabels(start, end, maxLabels);
			}
		} else {

			if (mStartPoint == null) {
				double temp = start;
				// Computed once and cached: start is cut to a whole day since the epoch, one day
				// is added, and then the zone offset, returned by getTimezoneOffset in minutes, is
				// converted to milliseconds. In UTC+8 that offset is -480 minutes, so the anchor
				// falls on a local midnight.
				temp = temp - temp % DAY + DAY + new Date(Math.round(start)).getTimezoneOffset() * 60 * 1000;
				mStartPoint = temp;
			}
			// Labels are capped at 25, and an empty or reversed range returns no labels.
			maxLabels = maxLabels > 25 ? 25 : maxLabels;
			double minStep = (end - start) / maxLabels;
			if (minStep <= 0) {
				return labels;
			}
			double step = DAY;
			if (mRenderer.getCycleMode() == null) {

				// Picks a step between minStep and 2 * minStep, built by halving or doubling a day. For a
				// 6 hour span and 10 labels, minStep is 36 minutes and step goes 24h, 12h, 6h, 3h, 90min,
				// 45min.
				if (minStep <= DAY) {
					while (minStep < step / 2d) {
						step = step / 2;
					}
				} else {
					// Spans longer than a day double the step until it covers minStep, e.g. 3 days
					// per label gives 4 days.
					while (minStep > step) {
						step = step * 2;
					}
				}

			} else {
				// A cycle mode on the renderer fixes the step, with no search.
				step = mRenderer.getCycleMode();
			}

			// Shifts the anchor by whole steps to the first grid point at or after start.
			// floor keeps this true both when start lies before the anchor and after it.
			double firstLabel = mStartPoint - Math.floor((mStartPoint - start) / step) * step;
			// E.g. anchor 0, step 10 and start 25 give floor(-2.5) = -3, so labels run 30, 40 and
			// on while they stay below end.
			for (start = firstLabel; start < end; start += step) {
				labels.add(Double.valueOf(start));
			}
		}
		return labels;
	}

}
