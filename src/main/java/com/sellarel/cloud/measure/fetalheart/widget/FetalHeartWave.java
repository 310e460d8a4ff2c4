/*
 * Draws a scrolling grey waveform on a transparent surface placed above the window. When the
 * surface is created, a background thread starts a Looper and sets hrWaveHandler. Each message
 * carries a bracketed, comma-separated list of numbers, which is pushed onto the front of a
 * 688-value buffer. The buffer is then drawn by locking the surface canvas, clearing it and
 * calling draw, which reaches onDraw. The newest value is drawn at the right edge, with older ones
 * further left. Destroying the surface quits the thread's Looper.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class FetalHeartWave extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {

	public static final String TAG = "com.example.wavetag";
	SurfaceHolder mHolder;
	/**
	 * Fallback size used while the view still reports a zero width or height.
	 */
	private float width = 720;
	private float height = 80;
	/**
	 * Index 0 holds the newest sample; numCount equals this length, because onDraw spreads that
	 * many points across the width.
	 */
	float[] value = new float[688];
	private float widthRatio;
	private int numCount = 688;
	private float drawAreaWidth;
	private float drawAreaHeight;
	/**
	 * Sample value drawn at the top of the drawing area; larger values are pinned to y = 0.
	 */
	private static final int MAXY_AXIS = 5000;
	private Paint paint = new Paint();
	private Thread waveThread;

	private Path path = new Path();

	public FetalHeartWave(Context context) {
		super(context);
		preLoad();
	}

	public FetalHeartWave(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		preLoad();
	}

	public FetalHeartWave(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		preLoad();
	}

	private void preLoad() {
		this.initHolder();
		setZOrderOnTop(true);
	}

	private void initHolder() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		waveThread = new Thread(this);
		waveThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Quitting the Looper ends Looper.loop() in run(), which ends the drawing thread.
		if (hrWaveHandler != null) {
			hrWaveHandler.getLooper().quit();
		}
	}

	/**
	 * Unparseable entries become 0; null or empty input returns null.
	 */
	final float[] convertStringArr2FloatArr(String[] src) {
		float[] floatArr = null;

		if ((src != null) && (src.length > 0)) {
			floatArr = new float[src.length];

			for (int i = 0; i < src.length; i++) {
				try {
					floatArr[i] = Float.valueOf(src[i]).floatValue();
				} catch (Exception e) {
					floatArr[i] = 0.0f;
				}
			}
		}
		return floatArr;
	}

	/**
	 * Stays null until the drawing thread has run and created it; messages posted here must carry
	 * a String in obj.
	 */
	public Handler hrWaveHandler;

	@Override
	public void run() {

		Looper.prepare();
		hrWaveHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				String valuesString = (String) msg.obj;
				// Drops the first and last characters, so "[1.5,2,x]" yields 1.5, 2 and 0.
				valuesString = valuesString.substring(1,
						valuesString.length() - 1);
				String[] tempValue = valuesString.split(",");
				float[] tValues = convertStringArr2FloatArr(tempValue);
				// Moves existing values right by the batch size, dropping the oldest, then copies
				// the batch to the front, so batch element 0 becomes the newest. A batch longer
				// than 688 is ignored.
				if (value.length >= tValues.length) {
					System.arraycopy(value, 0, value, tValues.length,
							value.length - tValues.length);
					System.arraycopy(tValues, 0, value, 0, tValues.length);
					synchronized (mHolder) {
						Refresh();
					}
				}

			}
		};

		Looper.loop();

	}

	final void Refresh() {
		// Locks only the area computed by the most recent onDraw; before onDraw has run, that area
		// is 0 by 0.
		Canvas canvas = mHolder.lockCanvas(new Rect(0, 0, (int) drawAreaWidth,
				(int) drawAreaHeight));
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			draw(canvas);
			mHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// widthRatio spreads the 688 samples across the width, so 720 px gives about 1.05 px per
		// sample; the stroke is that plus 1.5.
		width = getWidth() == 0 ? width : getWidth();
		height = getHeight() == 0 ? height : getHeight();

		widthRatio = width / (float) numCount;
		drawAreaWidth = (int) width;
		// 可绘制区域的Y的坐标最大值
		drawAreaHeight = (float) (0.9 * height);

		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(widthRatio + 1.5f);// 画笔宽度
		// Baseline 2 px above the bottom of the drawing area, with y = initY - value / 5000 ×
		// (initY - 3). At height 80 the area is 72 and the baseline 70, so value 2500 gives 36.5
		// and 5000 gives 3.
		float initY = drawAreaHeight - 2;
		if (path != null) {
			path.reset();
		}

		path.moveTo(drawAreaWidth, initY
				- (value[0] / (float) MAXY_AXIS) * (initY - 3));// 定个起始点
        // Index i is drawn i × widthRatio left of the right edge, putting the newest value on the
        // right; points that would rise above the top are clamped to 0.
        for ( int i=0;i<value.length;i++){
        	path.lineTo(drawAreaWidth - (i) * widthRatio, initY
					- (value[i] / (float) MAXY_AXIS) * (initY -3) < 0 ?0:initY
					- (value[i] / (float) MAXY_AXIS) * (initY - 3));//连接起始点和其他数据点
        }


		canvas.drawPath(path, paint);
	}

}
