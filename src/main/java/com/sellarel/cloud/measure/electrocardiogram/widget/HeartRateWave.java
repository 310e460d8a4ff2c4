/*
 * Custom view that draws an ECG-style trace from a fixed buffer of 720 samples, scaled so 0 sits
 * at the bottom padding and 240 at the top padding. draw(Short[]) fills the buffer from every
 * other element of a 1440-long array and requests a redraw. onDraw then joins consecutive valid
 * samples. The value -1 marks a gap, and the buffer starts all -1, so nothing is drawn until data
 * arrives.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * @desc 心电数据绘制控件
 */

public class HeartRateWave extends View {
    public final static String TAG = "HeartRateWave";

    /**
     * Number of samples spread across the drawing width.
     */
    private static final int numCount = 720;

    private float leftPadding = 50;
    private float rightPadding = 20;
    private float topPadding = 10;
    private float bottomPadding = 5;

    private static final int MAXY_AXIS = 240;
    private float width = 720; // 画布宽度
    private float height = 80; // 画布高度
    private float[] value = new float[numCount]; // 待绘制的点，-1 表示无效

    private Paint paint = new Paint();
    private float drawAreaWidth; // 绘制区域宽度
    private float drawAreaHeight; // 绘制区域高度
    private float widthRatio; // 点宽和绘制区域宽度比

    public HeartRateWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeartRateWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        for (int i = 0; i < numCount; i++) {
            value[i] = -1;
        }
    }

    /**
     * 把数据传给控件，重新绘制，
     *
     * @param dataArry 长度须为 numCount * 2，只取偶数下标的值
     */
    public void draw(Short[] dataArry) {
        // Arrays of any other length are ignored, but invalidate still runs and repaints the
        // previous values.
        if (dataArry.length == numCount * 2) {
            for (int i = 0; i < numCount; i++) {
                // A null element becomes -1, a gap.
                value[i] = dataArry[i * 2] == null ? -1 : dataArry[i * 2];
            }
        }
        invalidate();
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout gives a size, the 720×80 defaults are used.
        width = getWidth() == 0 ? width : getWidth();
        height = getHeight() == 0 ? height : getHeight();
        // Example: a 1080 px view gives a drawing width of 1010 and about 1.40 px per sample.
        drawAreaWidth = (int) (width - leftPadding - rightPadding);
        widthRatio = drawAreaWidth / numCount;

        drawAreaHeight = height - topPadding - bottomPadding;
        // 消除锯齿
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 设置颜色
        paint.setColor(Color.GRAY);
        // 设置空心效果
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a little wider than one sample step, so neighbouring segments overlap.
        paint.setStrokeWidth((float) (widthRatio + 1.5));

        float top_y = topPadding;//y点最大值
        float origin_y = topPadding + drawAreaHeight;//y点最小值

        for (int i = 0; i < value.length - 1; i++) { // 绘制心电曲线
            float startX = leftPadding + widthRatio * i;
            // Example: in an 80 px tall view the drawing height is 65 and origin_y is 75, so a
            // value of 120 gives 75 - 0.5 × 65 = 42.5. Results above the canvas top (values far
            // over 240) are clamped to 0.
            float startY = origin_y - value[i] / MAXY_AXIS
                    * (origin_y - top_y) < 0 ? 0 : origin_y - value[i]
                    / MAXY_AXIS * (origin_y - top_y);

            float endX = leftPadding + widthRatio * (i + 1);
            float endY = origin_y - value[i + 1] / MAXY_AXIS
                    * (origin_y - top_y) < 0 ? 0 : origin_y - value[i + 1]
                    / MAXY_AXIS * (origin_y - top_y);
            // A first sample of 0 or less is skipped as well as -1.
            if (i == 0 && value[i] <= 0) {
                continue;
            }
            if (value[i] == -1) {
                continue;
            }
            // A sample followed by a gap is drawn as a single point, so isolated samples still
            // show.
            if (value[i + 1] == -1) {
                canvas.drawPoint(startX, startY, paint);
            } else {
                canvas.drawLine(startX, startY, endX, endY, paint);
            }
        }
    }
}
