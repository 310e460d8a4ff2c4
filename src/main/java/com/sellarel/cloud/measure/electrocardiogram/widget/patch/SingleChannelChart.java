/*
 * Draws a heart-rate line chart on a custom View that can be scrolled sideways and zoomed with a
 * pinch. Values from 0 to 240 bpm are plotted against elapsed time, with dashed grid lines, two
 * limit lines, and a marker with a value bubble at the horizontal centre. Each draw asks the
 * DataChangeListener for the visible range of data and stores it in either a minute-step or a
 * second-step Series. The point nearest the centre is reported back through the same listener.
 * Touch input goes through a GestureDetector that posts scroll messages to a Handler, which moves
 * the scroll position, clamps it to the data range and invalidates.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.Toast;

import com.sellarel.cloud.measure.electrocardiogram.widget.patch.DataChangeListener.DataType;
import com.sellarel.framework.util.ScreenUtils;
import com.sellarel.mcloud.tools.ZoomSelector;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Content is drawn in unscrolled coordinates, where data index n sits at n * xStep * getRatio().
 * The view's scrollX picks which slice is visible, and scrollX = -(leftPadding + width / 2) puts
 * index 0 in the middle of the plot area.
 */
public class SingleChannelChart extends View implements GestureDetector.OnGestureListener {

    public static final String TAG = "LinearChart";

    /**
     * top equals topPadding and bottom is the full measured height, both set in initCoordinate.
     * low and high are the bpm values of the two limit lines, 120 and 60 until setLimit changes
     * them.
     */
    private float top, bottom, left, right, height, low = 120;
    float width;

    private int blueGreyColor;
    /**
     * yStep is one eighth of the plot height, the spacing of the labelled horizontal grid lines.
     */
    private float high = 60, yStep;
    PathEffect effect;
    private int greyColor;
    /**
     * Pixel distance between vertical grid lines. The plot width is divided by xLabels - 1, so it
     * spans six of them.
     */
    float xStep;
    /**
     * Seven vertical positions give six steps across the plot; calcXLabels returns two more to
     * cover partial steps at both edges.
     */
    private final int xLabels = 7;
    /**
     * Nine horizontal positions give eight steps, so labelled lines are 30 bpm apart over the 0 to
     * 240 range.
     */
    private final int yLabes = 9;

    Scroller mScroller;

    /**
     * Twelve hours in seconds; getRatio divides it by zoomRate only for a zoom value other than 1,
     * 10 or 100.
     */
    private final long initTotalInterval = (long) 12 * 60 * 60;
    private Paint paint;
    private Path path;
    private int lightGrey;

    /**
     * Room left of the plot for the Y labels. The top padding leaves room above the plot for the X
     * labels, which are drawn 3dp above top.
     */
    float leftPadding = dpToPx(30);
    private float rightPadding;
    private float topPadding = dpToPx(20), bottomPadding;

    private int color = Color.parseColor("#3edada");
    private int abnormalColor = Color.parseColor("#fa8b28");

    private GestureDetectorCompat gesture;

    /**
     * Minute-step samples are drawn at zoom 1 and 10, second-step samples at zoom 100; the index
     * in each array is the elapsed minute or second.
     */
    Series seriesMin = new Series("间隔为分钟的数组");
    Series seriesSec = new Series("间隔为秒的数组");

    /**
     * Fixed bpm range of the Y axis; values above MAX_VALUE are pinned to the top edge of the
     * plot.
     */
    private static final double MIN_VALUE = 0;
    private static final double MAX_VALUE = 240;

    private Rect rect = new Rect();
    private DataChangeListener listener;

    private boolean isShowXLabels = true;
    private boolean isShowYLables = true;
    private boolean isShowCurrentValue = true;
    private boolean isZoom = true;

    /**
     * Set to 1, 10 or 100 in this class. At those levels the plot width shows 12 hours, 72 minutes
     * or 6 minutes respectively.
     */
    short zoomRate = 1;

    /**
     * Wall-clock time of elapsed second zero; formatTime adds offsets to it for the bubble's time
     * text.
     */
    private long initTimemillis = Calendar.getInstance().getTimeInMillis();

    /**
     * Set when a pinch tries to move between zoom 10 and 100 while zooming is disabled, so the
     * next ACTION_UP shows one toast.
     */
    private boolean mNeedHint;
    private Path vectorPath = new Path();
    private int mTouchSlop;
    private ZoomSelector selector;
    /**
     * Data index last reported through currentData. Starting at -1 makes the first selected point
     * always get reported.
     */
    private float lastSelectedX = -1;
    /**
     * X of the last ACTION_DOWN; ACTION_MOVE measures against it to decide when to keep the parent
     * from taking the gesture.
     */
    private int mLastMotionX;

    /**
     * Message code that only runs the Handler's clamp-and-invalidate pass; codes 1 and 2 also move
     * the scroll position first.
     */
    public static final int REPAINT = -1;

    public SingleChannelChart(Context context) {
        super(context);

        // Pattern of 3dp dashes and 3dp gaps, used by the dashed grid lines of both axes.
        effect = new DashPathEffect(new float[]{dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3)}, dpToPx(10));

        init(context);

    }

    public SingleChannelChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        effect = new DashPathEffect(new float[]{dpToPx(3), dpToPx(3), dpToPx(3), dpToPx(3)}, dpToPx(10));

        init(context);

    }

    public void addDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    public void setLimit(float low, float high) {
        this.low = low;
        this.high = high;
    }

    /**
     * Reads the pair as {high, low}: index 0 goes to high and index 1 to low. Arrays of any other
     * length are ignored.
     */
    public void setLimit(float[] limits) {
        if (limits == null || limits.length != 2) {
            return;
        }

        this.low = limits[1];
        this.high = limits[0];
    }

    /***
     * 设置起始时间戳
     * @param timemillis
     */
    public void setStartTime(long timemillis) {
        // Only affects the time text in the value bubble; plotted positions stay relative to
        // elapsed seconds.
        this.initTimemillis = timemillis;
    }

    public void setShowLabels(boolean isShowXLables, boolean isShowYLables) {
        this.isShowXLabels = isShowXLables;
        this.isShowYLables = isShowYLables;
    }

    public void setShowCurrentValue(boolean isShowCurrentValue) {
        this.isShowCurrentValue = isShowCurrentValue;
    }

    public void setZoomable(boolean isZoom) {
        this.isZoom = isZoom;
    }

    private void init(Context context) {

        greyColor = Color.parseColor("#9c9f9f");
        blueGreyColor = Color.parseColor("#bec6cd");
        lightGrey = Color.parseColor("#d3d6d6");

        initPaint();

        path = new Path();

        // Minimum horizontal drag before onTouchEvent keeps the parent from intercepting touches.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        // The view itself is the gesture listener, so scrolls and flings arrive at onScroll and
        // onFling below.
        gesture = new GestureDetectorCompat(context, this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the size the parent offers as is, then derives the grid steps from it. seekTo(0)
        // afterwards puts elapsed second zero at the centre of the plot.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        initCoordinate();

        seekTo(0);
    }

    /**
     * Returns the centre time in seconds behind a fixed prefix.
     */
    public String getTimemStr() {
        return ">>" + getCenterX();
    }

    /**
     * Asks the listener for second-step samples in the range and writes them into seriesSec from
     * startIndex. A non-null reply queues a REPAINT message, so a reply given during onDraw leads
     * to another invalidate.
     */
    private void requestSecData(int startIndex, int endIndex) {
        if (listener == null) {
            return;
        }
        float[] requestData = listener.applyData(startIndex, endIndex, DataChangeListener.DataType.TYPE_SECOND);
        if (requestData != null) {
            seriesSec.modifyPoints(startIndex, requestData);
            rePaint();
        }
    }

    /**
     * Same as requestSecData, for the minute-step series.
     */
    private void requestMinData(int startIndex, int endIndex) {
        if (listener == null) {
            return;
        }
        float[] requestData = listener.applyData(startIndex, endIndex, DataChangeListener.DataType.TYPE_MINUTE);
        if (requestData != null) {
            seriesMin.modifyPoints(startIndex, requestData);
            rePaint();
        }
    }

    /**
     * 提交该通道的分析数据（或写入数组），使用者需要确保数组的可用性
     *
     * @param valArr    值数组
     * @param index     开始位置
     * @param dataType  数据类型
     */
    public void modifyData(float[] valArr, int index, DataType dataType) {

        // Unlike the request methods, this only stores the values and does not repaint. A null
        // type is treated as minute data.
        if (valArr == null) {
            return;
        }

        dataType = dataType == null ? DataType.TYPE_MINUTE : dataType;
        Series seriesObj = dataType == DataType.TYPE_MINUTE ? seriesMin : seriesSec;
        seriesObj.modifyPoints(index, valArr);

    }

    /**
     * Moves the view by xOffset seconds. At zoom 100 one second is one data index; otherwise the
     * seconds are divided by 60 to get minute indices before being turned into pixels.
     */
    public void offset(int xOffset) {
        scrollTo(
                zoomRate == 100 ? (int) (getScrollX() + xOffset * getRatio() * xStep)
                        : (int) (getScrollX() + xOffset * getRatio() * xStep / 60),
                0);
        rePaint();
    }

    /**
     * 直接跳转到某个时间截点
     *
     * @param currSecond 当前要跳转的秒时间戳
     */
    public void seekTo(int currSecond) {
        seekTo(currSecond, false);
    }

    /**
     * 直接跳转到某个时间截点
     *
     * @param currSecond 当前要跳转的秒时间戳
     */
    public void seekTo(int currSecond, boolean needZoomBack) {
        // Forcing zoom 100 before the conversion makes the seek land on the second-step scale.
        if (needZoomBack) {
            zoomRate = 100;
        }
        // Sets scrollX so second currSecond sits at leftPadding + width / 2 on screen, the inverse
        // of getCenterX. Example at zoom 100 with xStep 100px and width 600px: second 120 lies at
        // content x 120 * (1/60) * 100 = 200, so scrollX = 200 - leftPadding - 300.
        scrollTo(zoomRate == 100 ? (int) (
                currSecond * getRatio() * xStep - leftPadding - width / 2)
                : (int) (-leftPadding + currSecond * getRatio() * xStep / 60 - width / 2),
                0);
        rePaint();
    }

    /**
     * 获取当前图谱窗口定位到的时间戳
     */
    public int getCenterX() {
        // Turns the content x under the plot centre into seconds; the plot width holds 360, 4320
        // or 43200 seconds at zoom 100, 10 and 1. Continuing the seekTo example, 360 * 200 / 600
        // gives back 120. Any other zoom value returns 0.
        int ret = 0;
        if (zoomRate == 100) {
            ret = (int) (6 * 60 * (leftPadding + width / 2 + getScrollX()) / (getMeasuredWidth() - leftPadding
                    - rightPadding));
        } else if (zoomRate == 10) {
            ret = (int) (1.2 * 60 * 60 * (leftPadding + width / 2 + getScrollX()) / (getMeasuredWidth() - leftPadding
                    - rightPadding));
        } else if (zoomRate == 1) {
            ret = (int) (12 * 60 * 60 * (leftPadding + width / 2 + getScrollX()) / (getMeasuredWidth() - leftPadding
                    - rightPadding));
        }
        return ret;
    }

    private void initCoordinate() {

        // Eight equal Y steps over the height below topPadding. Because bottomPadding stays 0,
        // height equals 8 * yStep, so the line i steps above bottom is exactly where
        // getYCoordinate puts i * 30 bpm.
        yStep = (getMeasuredHeight() - topPadding - bottomPadding) / (yLabes - 1);
        xStep = (getMeasuredWidth() - leftPadding - rightPadding) / (xLabels - 1);

        top = topPadding;
        bottom = getMeasuredHeight();
        height = bottom - top;

        width = getMeasuredWidth() - leftPadding - rightPadding;
    }

    /**
     * Left and right edges of the plot area in content coordinates; they move with the scroll
     * position.
     */
    private float getChartLeft() {
        return getScrollX() + leftPadding;
    }

    private float getChartRight() {
        return getScrollX() + getWidth() - rightPadding;
    }

    private void initPaint() {

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(dpToPx(20));

    }

    /**
     * Maps a bpm value linearly from bottom (0) to top (240); for example, 120 bpm lands halfway
     * up the plot. Values below 0 fall under bottom, since only the upper end is clamped.
     */
    private float getYCoordinate(float yVal) {

        return (float) (bottom - getRealYRatio(yVal) * height);
    }

    private double getRealYRatio(float yVal) {
        return (((yVal - MIN_VALUE) / (MAX_VALUE - MIN_VALUE)) < 1 ? (yVal - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) : 1);
    }

    /**
     * Returns nine X positions one xStep apart. They start one step before the first multiple of
     * xStep at or right of the plot's left edge, so grid lines cover partially visible steps at
     * both ends. Example: xStep 100 and chart left 250 give 200, 300, ... 1000.
     */
    private float[] calcXLabels() {

        float[] xArr = new float[xLabels + 2];

        float pFirst = (float) (Math.ceil(getChartLeft() / xStep) * xStep);
        for (int i = 0; i <= xLabels + 1; i++) {
            xArr[i] = pFirst + (i - 1) * xStep;
        }

        return xArr;
    }

    public float dpToPx(float dp) {

        return ScreenUtils.dpToPx(getContext(), dp);
    }

    /**
     * 1 / getRatio() data indices fit in one xStep: 120 minutes at zoom 1, 12 minutes at zoom 10
     * and 60 seconds at zoom 100. This matches X labels of 2 h, 12 min and 1 min per step.
     */
    final float getRatio() {
        switch (zoomRate) {
            case 1: {
                return 6f / (60 * 12);
            }
            case 10: {
                return 6f / 72;
            }
            case 100: {
                return 6f / (60 * 6);
            }
            default: {
                return (6f / (initTotalInterval / zoomRate));
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grid, axes and limit lines are drawn before the series so the curve, marker and bubble
        // end up on top. The second-step series is used only at zoom 100.
        drawYLabel(canvas);

        drawAxis(canvas);

        drawXLabel(canvas);

        drawHorizontalLine(canvas);

        drawSeries(canvas, greyColor, zoomRate == 100 ? seriesSec : seriesMin);
    }

    /**
     * Draws a 3dp vertical line through the middle of the visible plot in the paint's current
     * colour, then restores the paint's stroke width and style.
     */
    private void drawCenterLine(Canvas canvas) {
        int storeColor = paint.getColor();
        float storeStroke = paint.getStrokeWidth();
        Style storeStyle = paint.getStyle();

        paint.setColor(storeColor);
        paint.setStrokeWidth(dpToPx(3));
        paint.setStyle(Style.FILL_AND_STROKE);
        float x = (getChartLeft() + getChartRight()) / 2f;
        canvas.drawLine(x, top, x, bottom, paint);

        paint.setColor(storeColor);
        paint.setStrokeWidth(storeStroke);
        paint.setStyle(storeStyle);
    }

    /**
     * 绘制上下限线
     *
     * @param canvas
     */
    private void drawHorizontalLine(Canvas canvas) {

        // Both limit lines use the same orange stroke and span only the visible plot width.
        paint.setColor(abnormalColor);
        paint.setStrokeWidth(dpToPx(1.5f));
        paint.setStyle(Style.STROKE);
        canvas.drawLine(getChartLeft(), getYCoordinate(low), getChartRight(), getYCoordinate(low), paint);
        canvas.drawLine(getChartLeft(), getYCoordinate(high), getChartRight(), getYCoordinate(high), paint);
    }

    /**
     * 绘制数据序列
     *
     * @param canvas
     */
    private void drawSeries(Canvas canvas, int colorResId, Series lines) {
        paint.setColor(colorResId);
        paint.setStrokeWidth(dpToPx(1));

        paint.setStyle(Style.STROKE);
        paint.setTextSize(dpToPx(12));

        // Clipping to the plot area keeps the curve out of the Y label column.
        canvas.save();

        rect.left = (int) getChartLeft();
        rect.right = (int) getChartRight();
        rect.top = 0;
        rect.bottom = getMeasuredHeight();

        canvas.clipRect(rect);

        float x;
        x = calcXLabels()[0];
        // The first and last grid positions are turned back into data indices to find which
        // samples are on screen. The start is negative when the view is scrolled left of index 0,
        // so the request is floored at 0.
        int startIndex = (int) (x / xStep / getRatio());

        x = calcXLabels()[calcXLabels().length - 1];
        int endIndex = (int) (x / xStep / getRatio());

        if (zoomRate == 100) {
            requestSecData(startIndex > 0 ? startIndex : 0, endIndex);
        } else {

            requestMinData(startIndex > 0 ? startIndex : 0, endIndex);
        }

        // When the window starts at or before index 0, the loop skips the first element of the
        // returned array.
        boolean needFitFirst = startIndex > 0 ? false : true;
        PointF[] pointsArr = lines.getContent(startIndex, endIndex);

        // Only points within one index's pixel width of the centre can be selected, and each
        // closer point narrows this distance. selectPointCache starts with y equal to bottom,
        // which the check after the loop uses to tell that nothing was selected.
        float minDistance = xStep * getRatio();
        float ratioWidthCenter = (getChartLeft() + getChartRight()) / 2f;
        PointF selectPointCache = new PointF(ratioWidthCenter, bottom);

        for (int i = (needFitFirst ? 1 : 0); i < pointsArr.length; i++) {

            PointF startPoint = pointsArr[i];
            // The last element pairs with itself, so the final point is drawn as a zero-length
            // line.
            PointF stopPoint = pointsArr[i + 1 >= pointsArr.length ? pointsArr.length - 1 : i + 1];

            // A y of -1 marks a sample with no value; it is skipped. A valid point followed by one
            // is drawn as a single dot instead of a line.
            if (startPoint != null && startPoint.y != -1) {
                if (stopPoint == null || stopPoint.y == -1) {
                    canvas.drawPoint(startPoint.x * xStep * getRatio(), getYCoordinate(startPoint.y), paint);

                    // Stores the data index and value of the nearest point, not its pixel
                    // position.
                    if (Math.abs(startPoint.x * xStep * getRatio() - ratioWidthCenter) < minDistance) {
                        selectPointCache.x = startPoint.x;
                        selectPointCache.y = startPoint.y;
                        minDistance = Math.abs(startPoint.x * xStep * getRatio() - ratioWidthCenter);
                    }
                    continue;
                }

                canvas.drawLine(startPoint.x * xStep * getRatio(),
                        getYCoordinate(startPoint.y),
                        stopPoint.x * xStep * getRatio(),
                        getYCoordinate(stopPoint.y),
                        paint);

                if (Math.abs(startPoint.x * xStep * getRatio() - ratioWidthCenter) < minDistance) {
                    selectPointCache.x = startPoint.x;
                    selectPointCache.y = startPoint.y;
                    minDistance = Math.abs(startPoint.x * xStep * getRatio() - ratioWidthCenter);
                }

            }
        }

        paint.setStyle(Style.FILL);
        paint.setColor(color);

        drawCenterLine(canvas);

        if (selectPointCache.y != bottom) {
            // The selected point is reported only when its index changes. Its x is turned into
            // seconds, multiplied by 60 for minute data.
            if (listener != null && lastSelectedX != selectPointCache.x) {
                listener.currentData((int) selectPointCache.x * (zoomRate == 100 ? 1 : 60), selectPointCache.y);
                lastSelectedX = selectPointCache.x;
            }
            // The marker is drawn at the plot centre rather than at the point's own x, and values
            // under 8 bpm are drawn at the 8 bpm height.
            canvas.drawCircle(ratioWidthCenter,
                    getYCoordinate(selectPointCache.y < 8 ? 8 : selectPointCache.y),
                    dpToPx(8),
                    paint);

            // The bubble points at the sample's own x. Its time text is initTimemillis plus the
            // sample's offset in seconds.
            if (isShowCurrentValue) {
                int secondsOffset = (int) (selectPointCache.x * (zoomRate == 100 ? 1 : 60));
                String timeStr = formatTime(secondsOffset);
                // Points in the upper half of the view get the bubble below them; all others get
                // it above.
                drawVector(canvas,
                        selectPointCache.x * xStep * getRatio(),
                        getYCoordinate(selectPointCache.y < 8 ? 8 : selectPointCache.y),
                        isAboveCenter(getYCoordinate(selectPointCache.y)),
                        (int) selectPointCache.y + "",
                        timeStr,
                        "bpm");
            }

        } else {
            // With no point near the centre, the marker sits at the 8 bpm height.
            canvas.drawCircle(ratioWidthCenter, getYCoordinate(8), dpToPx(8), paint);
        }

        paint.setStyle(Style.STROKE);
        canvas.restore();
    }

    private void drawVector(Canvas canvas,
                            float x,
                            float y,
                            boolean isAbove,
                            String measureValue,
                            String testTime,
                            String valueUnit) {
        // The bubble is 60dp by 40dp with 4dp corners and a 10dp by 15dp arrow. Below a point its
        // arrow starts 8dp lower; above a point it starts 2dp higher.
        generateVectorPath(vectorPath, x, isAbove ? y + dpToPx(8) : y - dpToPx(2), dpToPx(60), dpToPx(40), dpToPx(4),
                dpToPx(10),
                dpToPx(15), isAbove);

        // 43dp from y is the sum of the 8dp offset, the 15dp arrow and 20dp, which places the text
        // near the vertical middle of the bubble.
        float valueOffsetY;
        if (isAbove) {
            valueOffsetY = y + dpToPx(8 + 15 + 20);
        } else {
            valueOffsetY = y - dpToPx(8 + 15 + 20);
        }

        // Filled in white first, then outlined in light grey using the same path.
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(dpToPx(1));
        canvas.drawPath(vectorPath, paint);

        paint.setStyle(Style.FILL);
        paint.setColor(lightGrey);
        paint.setStyle(Style.STROKE);
        canvas.drawPath(vectorPath, paint);

        paint.setColor(Color.parseColor("#525f79"));
        paint.setStyle(Style.FILL);
        paint.setTextSize(dpToPx(14));
        // The value ends at x and the unit starts 2dp right of it, so the pair sits around the
        // arrow; the time text is centred on x above them.
        canvas.drawText(measureValue, x - paint.measureText(measureValue), valueOffsetY + paint.getTextSize() - dpToPx(2), paint);

        paint.setTextSize(dpToPx(10));
        paint.setColor(Color.parseColor("#a3a3a3"));
        canvas.drawText(valueUnit, x + dpToPx(2), valueOffsetY + dpToPx(2) + paint.getTextSize(), paint);

        canvas.drawText(testTime, x - paint.measureText(testTime) / 2, valueOffsetY - dpToPx(4 + 2), paint);
    }

    private void drawXLabel(Canvas canvas) {
        paint.setColor(lightGrey);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Style.STROKE);
        paint.setTextSize(dpToPx(14));
        canvas.save();

        // Vertical grid lines are clipped to the visible plot, from the top padding down to the
        // bottom edge.
        rect.left = (int) getChartLeft();
        rect.right = (int) getChartRight();
        rect.top = 0;
        rect.bottom = (int) bottom;

        canvas.clipRect(rect);

        float[] xPointArr = calcXLabels();

        String xLabel = "";
        for (float xPoint : xPointArr) {
            paint.setStyle(Style.STROKE);
            path.reset();
            path.moveTo(xPoint, bottom);
            path.lineTo(xPoint, top);
            paint.setPathEffect(effect);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);

            // Positions at or left of index 0 get a dashed line but no label.
            if (!isShowXLabels || Math.round(xPoint / xStep) <= 0) {
                continue;
            }
            // Labels count steps from index 0. Step n reads 2n hours at zoom 1; at zoom 10 and 100
            // it is n times 12 minutes or n minutes, passed in seconds.
            switch (zoomRate) {
                case 1: {
                    xLabel = Math.round(xPoint / xStep) * 2 + "h";
                    break;
                }
                case 10: {
                    xLabel = Util.getDisplayTextFromSecond(Math.round(xPoint / xStep) * 12 * 60);
                    break;
                }
                case 100: {
                    xLabel = Util.getDisplayTextFromSecond(Math.round(xPoint / xStep) * 60);
                    break;
                }
            }

            paint.setStyle(Style.FILL);
            paint.setColor(greyColor);
            // Labels sit in the top padding, 3dp above the plot and 8dp left of their line.
            canvas.drawText(xLabel, xPoint - dpToPx(8), top - dpToPx(3), paint);
            paint.setColor(lightGrey);

        }

        canvas.restore();

    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void drawAxis(Canvas canvas) {
        // Two 2dp lines across the whole view width, at the top of the plot and 2dp above the
        // bottom, both following the scroll position.
        paint.setColor(Color.parseColor("#40000000"));
        paint.setStyle(Style.FILL);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dpToPx(2));
        canvas.drawLine(getScrollX(), top, getScrollX() + getWidth(), top, paint);
        canvas.drawLine(getScrollX(), bottom - dpToPx(2), getScrollX() + getWidth(), bottom - dpToPx(2), paint);
    }

    private void drawYLabel(Canvas canvas) {
        paint.setColor(lightGrey);
        paint.setStrokeWidth(dpToPx(1));
        paint.setTextSize(dpToPx(14));
        paint.setStyle(Style.STROKE);
        canvas.save();

        // The clip starts 3dp below top, so the grid line at i = 8, which falls exactly on top, is
        // cut away; the top axis line from drawAxis shows there instead.
        rect.left = getScrollX();
        rect.right = getScrollX() + getMeasuredWidth();
        rect.top = (int) (top + dpToPx(3));
        rect.bottom = (int) bottom;

        canvas.clipRect(rect);

        // For i from 1 to 8, draws a dashed line half a step below the labelled line, then the
        // label i * 30 and a solid line i steps above bottom. Labels are centred 14dp left of the
        // plot edge.
        for (int i = 1; i < 9; i++) {
            path.reset();
            paint.setStyle(Style.STROKE);
            paint.setPathEffect(effect);
            paint.setColor(blueGreyColor);
            path.moveTo(getChartLeft(), bottom - yStep * (i - 0.5f));
            path.lineTo(getChartRight(), bottom - yStep * (i - 0.5f));
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);

            if (isShowYLables) {
                float luWidth = paint.measureText(i * 30 + "");
                paint.setStyle(Style.FILL);
                paint.setColor(greyColor);
                canvas.drawText(i * 30 + "", getChartLeft() - dpToPx(14) - luWidth / 2, (bottom - yStep * i), paint);
                paint.setColor(lightGrey);
            }

            canvas.drawLine(getChartLeft(), (bottom - yStep * i), getChartRight(), (bottom - yStep * i), paint);

        }

        paint.setPathEffect(null);
        canvas.restore();

    }

    /**
     * 刷新调用
     */
    public void rePaint() {
        // Only queues a message; the Handler then clamps the scroll position and calls
        // postInvalidate.
        handler.sendEmptyMessage(REPAINT);
    }

    /**
     * True when y is in the upper half of the view, including the exact middle.
     */
    private boolean isAboveCenter(float y) {
        if (y <= getMeasuredHeight() / 2) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_MASK strips the pointer index so the second finger's ACTION_POINTER_DOWN is
        // matched. That event starts a ZoomSelector from the view width and the finger distance.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN: {

                selector = new ZoomSelector(getWidth(), PointUtils.getDistance(
                        new PointF(event.getX(0), event.getY(0)),
                        new PointF(event.getX(1), event.getY(1))));
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int x = (int) event.getX();
                int deltaX = mLastMotionX - x;
                // Once the finger has moved more than the touch slop from where it went down, the
                // parent is asked not to intercept further events.
                if ((Math.abs(deltaX) > mTouchSlop)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    Log.v("matrix", "detacted slop:" + Math.abs(deltaX) + ",allow more than:" + mTouchSlop);
                }

                // Pinch handling needs two pointers. A single-finger move ends here and scrolls
                // through the gesture detector below.
                if (event.getPointerCount() <= 1) {
                    break;
                }

                PointF pointA = new PointF(event.getX(0), event.getY(0));
                PointF pointB = new PointF(event.getX(1), event.getY(1));

                double distance = PointUtils.getDistance(pointA, pointB);

                ZoomSelector.Operate op = selector.getState(distance);

                if (op == null) {
                    break;
                }

                // The centre time is read before the zoom changes and restored with seekTo
                // afterwards, so the same moment stays in the middle. Zoom steps 1 to 10 to 100
                // and back; steps between 10 and 100 are blocked when zooming is disabled.
                int eyeCenterX = getCenterX();
                switch (op) {

                    case ZoomIn: {

                        switch (zoomRate) {
                            case 1: {
                                zoomRate = 10;
                                break;
                            }
                            case 10: {
                                if (isZoom) {
                                    zoomRate = 100;
                                } else {
                                    mNeedHint = true;
                                }
                                break;
                            }
                            case 100: {
                                Log.d(TAG, "已经是最大倍数");
                                break;
                            }
                        }

                        break;
                    }
                    case ZoomOut: {
                        switch (zoomRate) {
                            case 1: {
                                Log.d(TAG, "当前已经是最小倍数");
                                break;
                            }
                            case 10: {
                                zoomRate = 1;
                                break;
                            }
                            case 100: {
                                if (isZoom) {
                                    zoomRate = 10;
                                } else {
                                    mNeedHint = true;
                                }
                                break;
                            }
                        }

                        break;
                    }

                }

                seekTo(eyeCenterX);
                rePaint();

                break;
            }
            case MotionEvent.ACTION_UP: {

                // The hint toast is shown once at the end of a gesture, however many blocked pinch
                // steps happened.
                if (mNeedHint) {
                    Toast.makeText(getContext(), "不支持放缩", Toast.LENGTH_SHORT).show();
                    mNeedHint = false;
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                mNeedHint = false;
                mLastMotionX = (int) event.getX();
                break;
            }
        }

        // Only single-pointer events reach the gesture detector, so scrolling stops during a
        // pinch; multi-pointer events return false.
        if (event.getPointerCount() == 1) {
            return gesture.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Drops queued scroll, fling-step and repaint messages and stops any running fling.
     */
    private void clear() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(REPAINT);
        mScroller.forceFinished(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any fling in progress. Returning true lets the detector go on to
        // report scrolls and flings.
        clearAnimation();
        clear();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The scroll distance is handed to the Handler as message 1, which scrolls by it and then
        // clamps.
        Message msg = new Message();
        msg.arg1 = (int) distanceX;
        msg.what = 1;
        handler.sendMessage(msg);

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Starts a 600 ms scroll over 0.3 times the fling velocity. The velocity is negated so a
        // rightward fling moves toward lower data indices.
        mScroller.startScroll(getScrollX(), 0, -(int) (velocityX * 0.3), 0, 600);
        invalidate();

        return false;
    }

    @Override
    public void computeScroll() {

        // While the fling runs, each frame posts message 2, which scrolls to the Scroller's
        // current x and clamps, then requests another frame.
        if (!mScroller.computeScrollOffset()) {
            return;
        }

        handler.sendEmptyMessage(2);
        postInvalidate();
    }

    /**
     * Every message, whatever its code, ends by clamping the scroll position and invalidating.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case REPAINT: {
                    break;
                }
                case 1: {
                    scrollBy(msg.arg1, 0);
                    break;
                }
                case 2: {
                    scrollTo(mScroller.getCurrX(), 0);
                    break;
                }
            }

            // keep the scroll position inside the data range
            if (getScrollX() < -(leftPadding + width / 2)) {
                // The lower bound keeps index 0 from moving right of the plot centre, matching the
                // position set by seekTo(0).
                scrollTo((int) (-(leftPadding + width / 2)), 0);
            }

            // The upper bound is the length of the series being drawn, converted to pixels, minus
            // half the view width and half the left padding. At zoom 100 it uses the size of
            // seriesSec; otherwise it uses concreteSize of seriesMin.
            float max = (zoomRate == 100 ? seriesSec.size() * getRatio() * xStep
                    : seriesMin.concreteSize() * getRatio() * xStep) - getMeasuredWidth() / 2 - leftPadding / 2;
            if (getScrollX() >= max) {
                scrollTo((int) max, 0);
            }

            postInvalidate();
        }

    };

    /**
     * Debug dump of the minute series from the last element down to index 1, listing only points
     * whose y is not -1; index 0 is not included.
     */
    public String devGetContent() {
        StringBuilder sb = new StringBuilder("ret>>");
        for (int i = seriesMin.getContent().length - 1; i > 0; i--) {
            PointF pointF = seriesMin.getContent()[i];
            if (pointF.y != -1) {
                sb.append("\n-- x:" + pointF.x + ",y:" + pointF.y);
            }
        }
        return sb.toString();

    }

    /**
     * Builds a rounded rectangle with a triangular arrow at its middle. With offsetAbove the box
     * hangs below y with the arrow tip at y; otherwise the box sits above with the tip at y - 2 *
     * cornor. Corners are quadratic curves of size cornor.
     */
    private void generateVectorPath(Path path,
                                    float x,
                                    float y,
                                    float width,
                                    float height,
                                    float cornor,
                                    float arrawWidth,
                                    float arrawHeigth,
                                    boolean offsetAbove) {

        path.reset();

        float srtX;
        float srtY;
        if (offsetAbove) {

            // The box top is one arrow height below y, so the arrow's tip lands on y.
            srtX = x - width / 2f;
            srtY = y + arrawHeigth;

            path.moveTo(srtX, srtY + cornor);
            path.quadTo(srtX, srtY, srtX + cornor, srtY);

            path.lineTo(srtX + width / 2f - arrawWidth / 2f, srtY);
            path.lineTo(srtX + width / 2f, srtY - arrawHeigth);
            path.lineTo(srtX + width / 2f + arrawWidth / 2f, srtY);

            path.lineTo(srtX + width - cornor, srtY);
            path.quadTo(srtX + width, srtY, srtX + width, srtY + cornor);

            path.lineTo(srtX + width, srtY + height - cornor);
            path.quadTo(srtX + width, srtY + height, srtX + width - cornor, srtY + height);

            path.lineTo(srtX + cornor, srtY + height);
            path.quadTo(srtX, srtY + height, srtX, srtY + height - cornor);

            path.lineTo(srtX, srtY + cornor);

        } else {
            // lt
            srtX = x - width / 2f;
            srtY = y - arrawHeigth - height - 2 * cornor;
            path.moveTo(srtX, srtY + cornor);
            path.quadTo(srtX, srtY, srtX + cornor, srtY);

            path.lineTo(srtX + width - cornor, srtY);
            path.quadTo(srtX + width, srtY, srtX + width, srtY + cornor);

            // rt
            path.lineTo(srtX + width, srtY + height - cornor);
            path.quadTo(srtX + width, srtY + height, srtX + width - cornor, srtY + height);

            // rb
            path.lineTo(srtX + width / 2f + arrawWidth / 2f, srtY + height);
            path.lineTo(srtX + width / 2f, srtY + height + arrawHeigth);
            path.lineTo(srtX + width / 2f - arrawWidth / 2f, srtY + height);

            // lb
            path.lineTo(srtX + cornor, srtY + height);
            path.quadTo(srtX, srtY + height, srtX, srtY + height - cornor);

            path.lineTo(srtX, srtY + cornor);

        }

    }

    @SuppressLint("SimpleDateFormat")
    private String formatTime(int secondsOffset) {
        // Formats start time plus offset as 24-hour clock time in the default time zone. Only
        // hours, minutes and seconds are shown, so offsets past a day boundary wrap around.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(initTimemillis + secondsOffset * 1000);
        return df.format(calendar.getTime());
    }
}
