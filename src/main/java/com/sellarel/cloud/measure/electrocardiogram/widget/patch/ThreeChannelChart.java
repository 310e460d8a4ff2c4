/*
 * Draws three stacked waveform channels over a scrolling grid and lets the user drag or fling
 * through the recorded points. loadData pulls interleaved triples from a listener into the three
 * Series and jumps the scroll to the newest end. Touch gestures become handler messages, and the
 * handler clamps the scroll offset and posts a redraw. onMeasure must run before drawing or
 * scrolling, because initCoordinate sets the ratios, padding-based extents and channel baselines
 * those paths read. Each frame draws horizontal grid lines, then vertical grid lines, then the
 * three traces.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Scroller;

import com.sellarel.mcloud.kidney.R;

public class ThreeChannelChart extends View implements GestureDetector.OnGestureListener {

    public static final String TAG = "ThreeChannelChart";


    Series seriesChannel1;
    private Series seriesChannel2;
    private Series seriesChannel3;

    public static final int REPAINT = -1;
    /**
     * Values from -5 to 5 span 10 units, which is why channelYRatio divides each channel's height
     * by 10.
     */
    private static final float YRANGEMIN = -5F;
    private static final float YRANGEMAX = 5F;
    private static final float YRANGEUNIT = 3495F;

    private static final double MAX_VALUE = 240;
    private static final double MIN_VALUE = 0;

    private final int channelCount = 3;

    Scroller mScroller;

    private Context context;
    private float xStep;// x轴，刻度线间距
    private float yStep;// y轴，刻度线间距
    private int color = Color.parseColor("#50fa8b28");// 暂定#50fa8b28
    private Paint paint = new Paint();
    private Path path = new Path();

    private float top;
    private float right;
    private float left;
    private float bottom;

    float leftPadding = 0f;
    private float rightPadding;
    private float topPadding = 120f;
    private float bottomPadding = 80f;


    /**
     * Recomputed from screen width and density in initPointCounts on every measure, so 300 only
     * holds until the first layout.
     */
    private int totalCount = 300;// 整个坐标系x轴的显示的点数
    private final int pointsPerCM = 100;// 屏幕上显示的每cm像素内包含的点数
    private final int xLabels = 40;// 显示的Y轴方向的刻度数目,起始0点占一个刻度
    private final int yLabes = 20;// 显示的X轴方向的刻度数目,起始0点占一个刻度
    /**
     * Pixels per data point horizontally; a point's index times this gives its x in scroll
     * coordinates.
     */
    float xRatio;// X轴显示的单位大小与实际坐标的比例
    private float height;


    private Rect rect = new Rect();

    private float channel2bottom;

    private float channel3bottom;

    private float channel1bottom;

    private float channelHeight;
    private float channelYRatio;
    private float channelVerticalPadding = 20f;

    float width;
    PathEffect effect = new DashPathEffect(new float[]{6, 6, 6, 6}, 20);
    /**
     * Message 1 scrolls by a drag distance, 2 follows the running Scroller, and REPAINT only falls
     * through to the shared clamping and redraw below.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    scrollBy(msg.arg1, 0);

                    break;
                case 2:
                    scrollTo(mScroller.getCurrX(), 0);

                    break;
                case REPAINT:
                    break;
            }

            // The left limit stays at -leftPadding, so the first point cannot be dragged past the
            // left padding.
            if (getScrollX() < -leftPadding) {
                scrollTo((int) -leftPadding, 0);
            }
            // The right limit puts the last point at the chart's right edge, floored at 0 for
            // short data; for example 1000 points at 1.89 px each give 1890 - 1080 = 810.
            float max = seriesChannel1.size() * xRatio - width <= 0 ? 0 : seriesChannel1.size() * xRatio
                    - width;
            if (getScrollX() > max) {
                scrollTo((int) max, 0);
                Log.d("linechart", getScrollX() + "--" + xRatio + "--" + max);

            }
            postInvalidate();
        }
    };

    Bitmap bitmap;

    public ThreeChannelChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        seriesChannel1 = new Series("一通道");
        seriesChannel2 = new Series("二通道");
        seriesChannel3 = new Series("三通道");


        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.group_dialog_left_normal);

        mScroller = new Scroller(context);
        gesture = new GestureDetectorCompat(context, this);
        init(context);
    }

    public ThreeChannelChart(Context context) {
        super(context);
        this.context = context;
        seriesChannel1 = new Series("一通道");
        seriesChannel2 = new Series("二通道");
        seriesChannel3 = new Series("三通道");

        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.group_dialog_left_normal);

        mScroller = new Scroller(context);
        gesture = new GestureDetectorCompat(context, this);

        init(context);
    }

    private void init(Context context) {
        initPaint();
    }

    /**
     * 初始化，点的数目
     */
    private void initPointCounts() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;
        dpi = dpi == 0 ? 1 : dpi;
        // Converts the measured width to centimetres and keeps 100 points per cm; a 1080 px width
        // at 480 dpi gives 2.25 in × 2.54 × 100 = 571 points. A zero density is replaced by 1
        // above to avoid dividing by zero.
        totalCount = (int) (getMeasuredWidth() / (double) dpi * 2.54 * 100);
    }


    public int getPointCount() {
        return totalCount;
    }


    public void loadData(OnFillDataListener listener) {
        if (listener != null) {
            // Loads only while the three series are the same length, since values are appended in
            // channel order and a mismatch would shift every later triple.
            if(seriesChannel1.size()==seriesChannel2.size()&&seriesChannel1.size()==seriesChannel3.size()){
                // The listener gets the count already held across all channels, which it can use
                // as its read offset.
                float[] value = listener.applyData(seriesChannel3.size() * channelCount);
                // Values are interleaved per sample, so with 9 values, indices 0, 3 and 6 go to
                // channel 1, and 1, 4, 7 and 2, 5, 8 go to channels 2 and 3; a length that is not
                // a multiple of 3 is dropped.
                if (value != null && value.length % channelCount == 0) {
                    for (int i = 0, length = value.length / channelCount; i < length; i++) {
                        seriesChannel1.addPoint(value[channelCount * i]);
                        seriesChannel2.addPoint(value[channelCount * i + 1]);
                        seriesChannel3.addPoint(value[channelCount * i + 2]);
                    }
                    listener.loadResult(true, seriesChannel3.size() * channelCount);
                    // Uses the same right limit as the handler so the newest data lands at the
                    // right edge.
                    float scroll = seriesChannel1.size() * xRatio - width <= 0 ? 0 : seriesChannel1.size()
                            * xRatio - width;
                    scrollTo((int) scroll, 0);
                    Log.d("linechart", getScrollX() + "--" + xRatio + "--" + scroll);
                    rePaint();
                }
            }else {
                Log.e(TAG,"序列中数据出现异常，需要及时处理");
            }

        }
    }

    /**
     * 修改某些点的数据
     *
     * @param value
     * @param start
     * @param type
     */
    public void modifyData(float[] value, int start, DataChangeListener.DataType type) {
        if (value != null) {
            Series series = null;

            if (type == null) {
                type = DataChangeListener.DataType.TYPE_MINUTE;
            }

                series = seriesChannel2;


            // Each value overwrites point start+i in the second channel's series.
            for (int i = 0; i < value.length; i++) {

                series.modifyPoints(start + i, value[i]);

            }
        }
    }

    private void initCoordinate() {
        initPointCounts();
        // Both steps use integer division before the float store, so a 1000 px height gives yStep
        // 1000 / 19 = 52, not 52.6.
        yStep = getMeasuredHeight() / (yLabes - 1);
        xStep = getMeasuredWidth() / (xLabels - 1);
        // totalCount/xLabels*xLabels/(getMeasuredWidth()-leftPadding-rightPadding)=totalCount/(getMeasuredWidth()-leftPadding-rightPadding)每个坐标像素对应实际的坐标数目，然后取反即可计算x轴对应的刻度的比例
        xRatio = (getMeasuredWidth() - leftPadding - rightPadding) / (float) totalCount;

        top = topPadding;
        bottom = getMeasuredHeight() - bottomPadding;
        height = bottom - top;
        width = getMeasuredWidth() - leftPadding - rightPadding;
        // With a measured height of 1000, top is 120, bottom is 920 and height is 800, so the
        // channel baselines fall at 346.7, 633.3 and 920, with 20 px between bands.
        channel1bottom = bottom - height / 3 * 2 - channelVerticalPadding * 2;
        channel2bottom = bottom - height / 3 - channelVerticalPadding;
        channel3bottom = bottom;
        // With the figures above, each band is (800 - 40) / 3 = 253.3 px tall and one value unit
        // is 25.3 px.
        channelHeight = (height - channelVerticalPadding * 2) / 3;
        channelYRatio = channelHeight / 10;

    }

    /**
     * 根据实际y的值的大小计算出其在屏幕上的位置
     *
     * @param value 实际值
     * @param yTop  y在屏幕上的基线
     * @return 在屏幕上的y的位置
     */
    private float getPointYOnScreen(float value, float yTop) {
        // The baseline is the channel's bottom; -5 maps onto it and 5 maps a full channelHeight
        // above it, so 0 sits 126.7 px up with the figures above.
        return yTop - (value - YRANGEMIN) * channelYRatio;
    }


    /**
     * 获取图表可见区域的左边界
     *
     * @return 左边界位置
     */
    private float getChartLeft() {
        // Adding the scroll offset keeps the result in the canvas's scrolled coordinates, which
        // the clip rects and point lookups need.
        return getScrollX() + leftPadding;
    }

    private float getChartRight() {
        return getScrollX() + getWidth() - rightPadding;
    }


    /**
     * 画笔初始化
     */
    private void initPaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(50f);
    }

    /**
     * 计算屏幕上x轴位置的值
     */
    private float[] calcXLabels() {
        // Two extra entries cover one grid line before and one after the visible span, so partly
        // scrolled lines at both edges are still drawn.
        float[] labels = new float[xLabels + 2];
        // Rounds the visible left edge up to the next multiple of xStep; with scrollX 100 and
        // xStep 27 it starts at 108, so the lines are at 81, 108, 135 and onward.
        float i = (float) (Math.ceil(getChartLeft() / xStep) * xStep);
        for (int j = 0; j <= labels.length - 1; j++) {
            labels[j] = i + xStep * (j - 1);
        }
        return labels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Ratios and baselines are recomputed here because every later drawing and scroll clamp
        // depends on the measured size.
        initCoordinate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawYLabel(canvas, paint);
        drawXLabel(canvas, paint);
        drawSeries(canvas, paint, Color.BLACK);
    }

    /**
     * 将数据序列显示到屏幕上
     *
     * @param canvas
     * @param paint
     * @param color
     */
    private void drawSeries(Canvas canvas, Paint paint, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(30f);
        canvas.save();
        rect.left = (int) getChartLeft();
        rect.right = (int) getChartRight();
        rect.top = 0;
        rect.bottom = getMeasuredHeight();
        // Clipping to the scrolled chart area stops line segments from spilling into the padding.
        canvas.clipRect(rect);


        // The visible edges are divided by xRatio to turn pixel positions into point-index units
        // for the lookup.
        PointF[] pointFsChannel1 = seriesChannel1.getContent(getChartLeft() / xRatio, getChartRight() / xRatio);
        PointF[] pointFsChannel2 = seriesChannel2.getContent(getChartLeft() / xRatio, getChartRight() / xRatio);
        PointF[] pointFsChannel3 = seriesChannel3.getContent(getChartLeft() / xRatio, getChartRight() / xRatio);
        // Iterating to the shortest result keeps every index valid in all three arrays.
        int min = Math.min(pointFsChannel1.length, Math.min(pointFsChannel2.length, pointFsChannel3.length));

        for (int j = 0; j < min; j++) {
            PointF pointF = pointFsChannel1[j];
            // At the last index the neighbour index is clamped to the point itself, so the final
            // segment has zero length.
            PointF pointF1 = pointFsChannel1[j + 1 >= pointFsChannel1.length ? pointFsChannel1.length - 1
                    : j + 1];
            // A y of -1 marks a gap; a point whose neighbour is a gap is drawn as a lone dot
            // instead of a line into it.
            if (pointF.y != -1) {
                if (pointF1.y == -1) {
                    canvas.drawPoint(pointF.x * xRatio, getPointYOnScreen(pointF.y, channel1bottom), paint);
                } else {
                    canvas.drawLine(pointF.x * xRatio, getPointYOnScreen(pointF.y, channel1bottom), pointF1.x * xRatio,
                            getPointYOnScreen(pointF1.y, channel1bottom), paint);

                }
            }


            pointF = pointFsChannel2[j];
            pointF1 = pointFsChannel2[j + 1 >= pointFsChannel2.length ? pointFsChannel2.length - 1
                    : j + 1];
            if (pointF.y != -1) {
                if (pointF1.y == -1) {
                    canvas.drawPoint(pointF.x * xRatio, getPointYOnScreen(pointF.y, channel2bottom), paint);
                } else {
                    canvas.drawLine(pointF.x * xRatio, getPointYOnScreen(pointF.y, channel2bottom), pointF1.x * xRatio,
                            getPointYOnScreen(pointF1.y, channel2bottom), paint);

                }
            }


            pointF = pointFsChannel3[j];
            pointF1 = pointFsChannel3[j + 1 >= pointFsChannel3.length ? pointFsChannel3.length - 1
                    : j + 1];
            if (pointF.y != -1) {
                if (pointF1.y == -1) {
                    canvas.drawPoint(pointF.x * xRatio, getPointYOnScreen(pointF.y, channel3bottom), paint);
                } else {
                    canvas.drawLine(pointF.x * xRatio, getPointYOnScreen(pointF.y, channel3bottom), pointF1.x * xRatio,
                            getPointYOnScreen(pointF1.y, channel3bottom), paint);

                }
            }


        }
        // Restores the grid colour on the shared paint so whatever draws next does not inherit
        // black.
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.restore();
    }

    /**
     * 画X轴平行于Y轴
     *
     * @param canvas
     * @param paint
     */
    private void drawXLabel(Canvas canvas, Paint paint) {
        paint.setColor(this.color);
        paint.setStrokeWidth(1.6f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.save();
        rect.left = (int) getChartLeft();
        rect.right = (int) getChartRight();
        rect.top = 0;
        rect.bottom = getMeasuredHeight();
        canvas.clipRect(rect);
        float[] xLabels = calcXLabels();
        for (int i = 0; i < xLabels.length; i++) {
            path.reset();
            // Vertical grid lines run the full measured height at each position from calcXLabels.
            path.moveTo(xLabels[i], getMeasuredHeight());
            path.lineTo(xLabels[i], 0);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    private void drawYLabel(Canvas canvas, Paint paint) {
        paint.setColor(this.color);
        paint.setStrokeWidth(2f);
        paint.setTextSize(30f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.save();
        rect.left = getScrollX();
        rect.right = getScrollX() + getMeasuredWidth();
        rect.top = 0;
        rect.bottom = getMeasuredHeight();
        canvas.clipRect(rect);
        // Draws yLabes horizontal lines from yStep × 19 above the bottom down to the bottom edge
        // at i = 0.
        for (int i = yLabes - 1; i >= 0; i--) {
            // 画出刻度线
            canvas.drawLine(getChartLeft(), getMeasuredHeight() - yStep * i,
                    getChartRight(), getMeasuredHeight() - yStep * i, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the gesture detector; its result decides whether the
        // view keeps receiving the gesture.
        return gesture.onTouchEvent(event);
    }

    private GestureDetectorCompat gesture;

    private void clear() {
        // Drops queued scroll and repaint messages and halts any fling, so a new touch stops
        // motion at once.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(REPAINT);
        mScroller.forceFinished(true);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is what lets the detector deliver the scroll and fling
        // callbacks that follow.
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
        Message msg = new Message();
        // distanceX is positive when the finger moves left, so scrollBy moves toward newer points;
        // fractional pixels are truncated.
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
        // Scrolls opposite the fling direction by a fifth of the velocity over 300 ms; a velocity
        // of 2000 px/s moves 400 px left.
        mScroller.startScroll(getScrollX(), 0, -(int) (velocityX * 0.2), 0, 300);
        invalidate();
        return false;
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame sends message 2, which syncs the scroll to the
        // Scroller, clamps it and invalidates, which in turn calls this again.
        if (mScroller.computeScrollOffset()) {
            handler.sendEmptyMessage(2);
        }
    }

    public void rePaint() {
        // Going through the handler makes callers share the same scroll clamping as gestures
        // before the redraw.
        handler.sendEmptyMessage(REPAINT);
    }



}
