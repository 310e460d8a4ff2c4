/*
 * Slide-to-confirm bar: dragging it far enough to the right moves its content out of view and
 * notifies the ISlidResultListener, and otherwise it snaps back. onTouchEvent decides on release
 * and cancel itself, and also forwards every event to a GestureDetectorCompat, whose onScroll
 * moves the content with scrollBy while the finger moves. onDraw paints a full-width gradient and
 * a localized label with an arrow bitmap. It takes the gradients from two pools of shaders that
 * are built once on the first draw and picked by index.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sellarel.framework.util.ScreenUtils;
import com.sellarel.mcloud.kidney.R;

import java.util.Locale;

/**
 * @desc 滑动条控件，提供滑动事件结果回调
 */
public class SlideBar extends View implements GestureDetector.OnGestureListener {

    private Paint paint = new Paint();

    /**
     * 循环渐变滑动所取得连续颜色的最大值
     */
    private final int length = 5;
    /**
     * 颜色池,其Size影响渐变连续性
     */
    private Shader bgShaderPools[] = null;
    private Shader textShaderPools[] = null;

    /**
     * The five background colors are symmetric around the middle entry; textColor follows the same
     * pattern.
     */
    private int[] bgColor = new int[]{Color.parseColor("#80fefcd5"), Color.parseColor("#90fefcd5"), Color.parseColor("#fefcd5"), Color.parseColor("#90fefcd5"), Color.parseColor("#80fefcd5")};

    private int[] textColor = new int[]{Color.parseColor("#9c9f9f"), Color.parseColor("#7c8383"), Color.parseColor("#4c4f4f"), Color.parseColor("#7c8383"), Color.parseColor("#9c9f9f")};

    /**
     * 绘制区域
     */
    private Rect rect = null;

    /**
     * Selects which shader in each pool onDraw uses.
     */
    private int index = length - 1;

    private GestureDetectorCompat mGestureDetector;

    private Bitmap arrowBitmap;

    /**
     * 上一次点击的X
     */
    private float lastMotionX;

    /**
     * 在scrollView中，正在被拖动
     * 就需要去掉点击事件，也就是scrollView不能再传递拖动事件
     */
    private int mTouchSlop;


    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.monitorin_gresults_ic);
        lastMotionX = 0f;
        initPaint();
        initGesture();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void initPaint() {
        paint.setTextSize(ScreenUtils.dpToPx(getContext(), 20));
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 1));
    }

    private ISlidResultListener listener;

    public void addSlidListener(ISlidResultListener l) {
        listener = l;
    }

    private void initGesture() {
        mGestureDetector = new GestureDetectorCompat(getContext(), this);
    }

    /**
     * 初始化渐变工具集，只初始化一次，请务必在size确定情况下调用
     *
     * @param x0 渐变起始点
     * @param x1 渐变结束点
     */
    private void initDrawEvent(float x0, float x1) {
        // rect takes the measured size on the first draw only; later size changes do not resize
        // it.
        if (rect == null) {
            rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        if (bgShaderPools == null) {
            bgShaderPools = new Shader[length];
            float[] stops = null;
            // Shader i rotates the color list by i: for i = 1, colors come from indices 1, 2, 3,
            // 4, 0. The stops are 0, 0.2 ... 0.8, with mirror tiling beyond the gradient's end.
            for (int i = 0; i < bgShaderPools.length; i++) {
                int[] colors = new int[length];
                if (stops == null) {
                    stops = new float[length];
                }
                for (int k = 0; k < colors.length; k++) {
                    colors[k] = bgColor[(i + k) % length];
                    stops[k] = k * 1.0f / length;
                }
                LinearGradient shader = new LinearGradient(x0, 0, x1, 0, colors, stops, Shader.TileMode.MIRROR);
                bgShaderPools[i] = shader;
            }
        }

        if (textShaderPools == null) {
            textShaderPools = new Shader[length];
            float[] stops = null;
            for (int i = 0; i < textShaderPools.length; i++) {
                int[] colors = new int[length];
                if (stops == null) {
                    stops = new float[length];
                }
                for (int k = 0; k < colors.length; k++) {
                    colors[k] = textColor[(i + k) % length];
                    stops[k] = k * 1.0f / length;
                }
                LinearGradient shader = new LinearGradient(x0, 0, x1, 0, colors, stops, Shader.TileMode.MIRROR);
                textShaderPools[i] = shader;
            }
        }
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the sizes from the specs directly, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division of the height, converted to float afterwards.
        float centPointY = getMeasuredHeight() / 2;

        // The canvas is already shifted by the scroll, so on screen the label sits at width/2 -
        // scrollX/2 and travels half as far as the background. Example: width 600 and scrollX -300
        // put the label at 150 in canvas terms, shown at 450.
        float centPointX = (getScrollX() + getMeasuredWidth()) / 2;

        float txtWidth = paint.measureText(getDescText());

        initDrawEvent(0, getMeasuredWidth());

        paint.setShader(bgShaderPools[index]);

        canvas.drawRect(rect, paint);

        paint.setShader(textShaderPools[index]);

        // The baseline is the centre plus half the text size minus 2 px, which roughly centres the
        // text vertically.
        canvas.drawText(getDescText(), centPointX - txtWidth / 2, centPointY + paint.getTextSize() / 2 - 2, paint);
        // The arrow sits 30 px right of the text and is centred vertically on the bitmap's height.
        canvas.drawBitmap(arrowBitmap, centPointX + txtWidth / 2 + 30, centPointY - arrowBitmap.getHeight() / 2, paint);
    }

    public String getDescText() {
        return isLocaleLangue() ? "滑动停止监测" : "sliding to stop measure";
    }

    private boolean isLocaleLangue() {
        // Compares whole locale strings, so only exactly zh_CN or zh match; any other Chinese
        // variant gets the English text.
        return Locale.getDefault().toString().equals(Locale.CHINA.toString()) || Locale.getDefault().toString().equals(Locale.CHINESE.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int xPos = (int) event.getX();
                // Positive when the finger has moved left of the down point.
                int diffX = (int) (lastMotionX - xPos);
                if (Math.abs(diffX) > mTouchSlop) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    Log.v("matrix", "detacted slop:" + Math.abs(diffX) + ",allow more than:" + mTouchSlop);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken away, so the bar returns to its start position.
                scrollTo(0, 0);
                update();
                break;
            case MotionEvent.ACTION_UP:
                // Release test on rightward travel from the down point, using integer math: at
                // width 600 the finger must move at least 400 px right to complete, or the bar
                // snaps back.
                if (event.getX() - lastMotionX < getMeasuredWidth() * 2 / 3) {
                    scrollTo(0, 0);
                } else {
                    // Moves the content two widths to the right, out of view, and reports
                    // completion with true.
                    scrollTo(-2 * getMeasuredWidth(), 0);
                    if (listener != null) {
                        listener.onComplete(true);
                    }
                }

                update();
                break;
            default:
                break;
        }
        // Every event also reaches the gesture detector. Because onDown returns true, the down
        // event counts as consumed and the view keeps receiving the rest of the gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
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
        // distanceX is the previous X minus the current one, so a right drag gives a negative
        // value and a negative scrollX that moves the content right.
        scrollBy((int) distanceX, 0);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void refresh() {
        // Returns the content to its start and schedules a redraw.
        scrollTo(0, 0);
        postInvalidate();
    }

    private void update() {
        // A positive scrollX means the content was dragged left, and that is undone. Negative
        // offsets are kept, including the -2 × width set on completion.
        if (getScrollX() > 0) scrollTo(0, 0);
        postInvalidate();
    }

}
