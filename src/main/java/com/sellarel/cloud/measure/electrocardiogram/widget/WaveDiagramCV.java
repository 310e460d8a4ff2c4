/*
 * Draws a scrolling ECG trace onto a SurfaceView from a background thread, reading samples from
 * RecordDataCache slices. The outer class takes the surface size in surfaceChanged to build the
 * coordinate transformers. Its start, pause, resume, seek and stop methods flip flags and move a
 * shared cursor, mStartIndex, that DrawThread reads on each pass. Each pass asks the IDiagram
 * chosen in the constructor to fetch samples, lock a canvas strip, draw into it and post it.
 * resume must follow surfaceChanged, because a zero width ends the thread's loop at once. As a
 * gesture listener it seeks on scroll only while playback is paused.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sellarel.cloud.measure.electrocardiogram.EcgConfig;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.utils.Coordinate;
import com.sellarel.cloud.measure.electrocardiogram.utils.Coordinate.Co;
import com.sellarel.mcloud.data.bean.java.EcgSlice;

import java.util.Arrays;

public class WaveDiagramCV extends GestureDetector.SimpleOnGestureListener implements SurfaceHolder.Callback {
	/**
	 * Added to the time passed to start(), so pacing and seeking are measured against a clock 800
	 * ms later than the caller's start time.
	 */
	public static final int WAVE_BUFFERING_TIME = 800;
	/**
	 * 波形起始时间（毫秒，含缓冲时间）
	 */
	private long mDiagramStart;				
	/**
	 * The active drawer, picked once in the constructor from mType; every DrawThread call goes
	 * through it.
	 */
	private IDiagram mDiagramHelper;
	private IDiagram mDiagram1Helper;
	private IDiagram mDiagram3Helper;
	private final String TAG = "WaveDiagramCV";
	private static final int ONE_CHANEL_DIFF = 3;
	private static final int GRAY_BK_COLOR = 0xffe5e5e5;
	private static final int GRAY_LN_COLOR = 0xffbdbdbd;	
	private static final int BLUE_BK_COLOR = 0xFFFF7E40;
	private static final int RED_LINE_COLOR = 0xff121274;
	private static final int VALUE_RANGE = 3495;
	/**
	 * Marks samples filled in for a missing one-channel slice; that drawer skips any segment
	 * touching such a value.
	 */
	private static final short INVALID_ECG_VALUE = 0x7fff;
	/**
	 * Milliseconds per sample, used by the time/index conversions and as the cap on each pacing
	 * sleep: 12 ms for one channel, 4 ms otherwise.
	 */
	private static final int ONE_CHANEL_STEP_MILLI = 12;
	private static final int THREE_CHANEL_STEP_MILLI = 4;
	protected SurfaceHolder mHolder;
	/**
	 * Every pixel step and the grid spacing derive from this; for example, a display density of
	 * 2.0 gives 2.0*160/250 = 1.28.
	 */
	private float mDensity = 0;
	protected int mWidth;//surface 较长边（像素）
	protected int mHeight;//surface 较短边（像素）
	protected Paint mPaint;
	protected Paint mTextPaint;
	protected Paint mBackgroundPainter;
	protected SurfaceView mSurfaceView;
	/**
	 * 1 selects the one-channel helper, and any other value selects the three-channel one;
	 * time2StartIndex handles only 1 and 3.
	 */
	private int mType = 1;
	/**
	 * Keeps the draw loop alive; set by the DrawThread constructor and cleared by stop().
	 */
	private boolean mbRunning = false;
	/**
	 * When false, the thread only sleeps 40 ms per pass; start() leaves it false until resume().
	 */
	private boolean mbDrawing = true;
	/**
	 * True means real-time scrolling; false means a static page is redrawn from mStartIndex every
	 * 40 ms and gestures may seek.
	 */
	private boolean mbPlaying = true;
	/**
	 * Requests a full background repaint plus a redraw of the part of the page already played, on
	 * the next playing pass.
	 */
	private boolean mbDrawPrev = false;
	/**
	 * When true, the one-channel trace is drawn at half its vertical deflection.
	 */
	private boolean mZoomOut = false;
	/**
	 * 坐标转换
	 */
	private Coordinate mCo1Transformer;
	/**
	 * Three-channel mapping whose height is a quarter of the surface;
	 * ThreeChannelDiagram.drawBuffer builds one itself if this is still null.
	 */
	private Coordinate mCo3Transformer;
	
	/**
	 * Non-null between start() and stop(); zoom, resume, pause and the seek methods do nothing
	 * while it is null.
	 */
	protected DrawThread mDrawThread;

	/**
	 * Registers itself for surface callbacks and makes the surface translucent and on top, so the
	 * grid and trace are drawn over the views behind it.
	 */
	public WaveDiagramCV(SurfaceView v,DisplayMetrics metric,int type) {
		Log.v(TAG,"density = " + metric.density + "xdpi =" + metric.xdpi +"scale =" + metric.scaledDensity);
		float density = metric.density;
		// For example, density 2.0 gives mDensity 1.28.
		mDensity = density*160/250;
		mSurfaceView = v;
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);//设置背景透明

		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.setZOrderOnTop(true);
		mPaint = new Paint();
		mPaint.setColor(GRAY_LN_COLOR);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setStrokeWidth(1);
		mTextPaint.setTextSize(12);
		
		mBackgroundPainter = new Paint();
		mBackgroundPainter.setColor(GRAY_BK_COLOR);
		
		mType = type;
		
		mDiagram1Helper = new OneChannelDiagram();
		mDiagram3Helper = new ThreeChannelDiagram();
		
		mDiagramHelper = (mType == 1) ? mDiagram1Helper : mDiagram3Helper;
	}

	// SurfaceHolder.Callback Implements
	@Override
		public void surfaceCreated(SurfaceHolder holder) {
			System.out.println("<<>>#surfaceCreated");
	}

	@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// This logs the width from before the update below.
		System.out.println("<<>>#surfaceChanged, width =" + mWidth);
		mHolder = mSurfaceView.getHolder();
		// mWidth is always the longer side and mHeight the shorter, whatever the orientation.
		mWidth = width > height ? width : height;
		mHeight = width >= height ? height : width;
		// The product is truncated to an int before being stored; with mDensity 1.28,
		// 1.28*250/2.54 = 125.98 becomes 125.
		float step = (int) (mDensity * 250 / 2.54);
		// The one-channel x step is 3*mDensity pixels per sample, and the height is the full short
		// side divided by mType.
		mCo1Transformer = new Coordinate(0,-1, 0, mWidth, 3f * mDensity, 0,
				VALUE_RANGE, 0, mHeight / mType,step);
		mCo3Transformer = new Coordinate(0,-1, 0, mWidth, 1 * mDensity, 0,
				VALUE_RANGE, 0, (int)(mHeight * 0.25f),step);
		}

	@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			System.out.println("<<>>#surfaceDestroyed");
	}

	// Named Interface
	public void start(long local) {
		if (mDrawThread == null) {
			synchronized (this) {
				mDiagramStart = local + WAVE_BUFFERING_TIME;
			}
			mStartIndex = 0;
			mbDrawing = false;
			mDrawThread = new DrawThread(40);
			mDrawThread.start();
		}
	}
	/**
	 * Sets the zoom and forces a full repaint, so the old trace is not left at the other scale.
	 */
	public void zoom(boolean lock) {
		if(mDrawThread != null){
			mZoomOut = lock;
			mbDrawPrev = true;
		}
	}
	/**
	 * Setting mbDrawPrev makes the thread clear the surface and redraw this page from its left
	 * edge up to the cursor.
	 */
	public void resume() {
		if (mDrawThread != null) {
			mbDrawing = true;
			mbDrawPrev = true;
		}
	}

	public void pause() {
		if (mDrawThread != null) {
			mbDrawing = false;
		}
	}

	/**
	 * Switches the thread back to real-time scrolling from the current cursor.
	 */
	public void resumePlaying() {
		mbPlaying = true;
	}

	public void pausePlaying() {
		mbPlaying = false;
	}

	/**
	 * Measures pos from the buffered start and converts it to a sample index, clamping negatives
	 * to 0; it always returns 0. For example, with mType 3, pos = mDiagramStart + 1000 gives
	 * 1000/4 = 250.
	 */
	public int seekTo(long pos) {
		if (mDrawThread != null) {
			long sec = pos - mDiagramStart;	
			synchronized (this) {
				mStartIndex = time2StartIndex(sec);			
				if (mStartIndex < 0) {
					mStartIndex = 0;
				}
				System.out.println("data seek to" + mStartIndex);
			}
		}
		return 0;
	}

	/**
	 * Moves the cursor by diff samples, clamped at 0. It returns 0 when no thread exists and
	 * otherwise the requested diff, even if the clamp cut it short.
	 */
	public int seekBy(int diff) {
		if (mDrawThread == null) {
			diff = 0;
		} else {
			synchronized (this) {
				mStartIndex += diff;
				if (mStartIndex < 0) {
					mStartIndex = 0;
				}
				System.out.println("data seek to" + mStartIndex);
			}
		}
		return diff;
	}

	/**
	 * Clears the loop flag and waits up to 1 s; the thread sees the flag only after its current
	 * sleep or pass. Nulling the field lets start() create a new thread.
	 */
	public void stop() {
		try {
			if (mDrawThread != null) {
				mbRunning = false;
				mDrawThread.join(1000);
				mDrawThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public IDiagram getDrawer() {
		return mDiagramHelper;
	}

	public Paint getBackgroundPainter() {
		return mBackgroundPainter;
	}

	/**
	 * Grid cell size in pixels, the same value as cmPixels in the drawing code.
	 */
	public int getCM() {
		return (int) (mDensity * 125 / 2.54);
	}

	private int getStepMilli() {
		return (mType == 1) ? ONE_CHANEL_STEP_MILLI : THREE_CHANEL_STEP_MILLI;
	}

	/**
	 * Creating it sets mbRunning in the outer class, so the loop is armed before start() is
	 * called.
	 */
	class DrawThread extends Thread {
		private int mSnapTime;

		/*
		 * draw thread
		 */
		public DrawThread(int snapTime) {
			mbRunning = true;
			mSnapTime = snapTime;
		}

		@Override
			public void run() {
				// Pixels per sample; size below is how many samples fit across one page.
				float step = (mType == 1) ? (3f * mDensity):
						(1f * mDensity);
				// With three channels, ThreeChannelDiagram.fetchBuffer writes at most 600 shorts
				// per call, which fits the 3072 entries here.
				short buf[] = new short[1 * mType * 1024];
				while (mbRunning) {
					if (!mbDrawing) {
						snap(mSnapTime);
						continue;
					}
					// For example, a width of 1280 with a step of 3.84 gives 333 samples per page.
					int size = (int) (mWidth / step);
					// A zero width means the surface was never sized, and the thread ends.
					if (size == 0) { 
						break;
					}

					// Cursor changes inside this block are made under the outer instance lock, the
					// same lock that seekTo and seekBy take.
					synchronized (mDrawThread) {
						// Static mode repaints the grid, then fills one page from the cursor in
						// chunks; i counts per-channel samples, so the step is divided by the
						// channel count.
						if (!mbPlaying) {
							drawBackground();
							int s;
							for (int i = 0; i < size; i += s / mDiagramHelper.getChannels()) {
								s = mDiagramHelper.fetchBuffer(mStartIndex + i, buf);
								if (s == 0) {
									break;
								}
								short samples[] = new short[s];

								System.arraycopy(buf, 0, samples, 0, samples.length);
								Canvas c = mDiagramHelper.fetchCanvas(i, samples.length, 0);
								mDiagramHelper.drawBuffer(i, samples, c, false);
								mDiagramHelper.releaseCanvas(c);
							}
							snap(mSnapTime);
						} else {
							if (mbDrawPrev) {
								drawBackground();
							}
							// The buffer is cleared so that slots not written by a short fetch
							// hold 0.
							Arrays.fill(buf, (short) 0);
							int s  = mDiagramHelper.fetchBuffer(mStartIndex, buf);
							// With no data, the cursor skips 12 samples and the thread sleeps 12
							// steps (144 ms for one channel, 48 ms for three), so playback keeps
							// moving through gaps.
							if (s == 0) {
								synchronized (WaveDiagramCV.this) {
									mStartIndex += 12;
								}
								snap(getStepMilli() * 12);
								Log.e(TAG, "wave sec =[" + startIndex2Time(mStartIndex) / 1000 + "] get data failed.");
								continue;
							} 
							// Draws the fetched block in pieces of at most 12 samples per channel,
							// never past the right edge of the page.
							for (int i = 0; i < s;) {
								if (mbDrawPrev) {
									drawBackground();
									drawPrev();
									mbDrawPrev = false;
								}
								// For example, with size 333 and cursor 330, start is 330 and span
								// is 3, so the next piece begins at x 0.
								int start = mStartIndex % size;
								int span = size - start;
								if (span > 12) {
									span = 12;
								}
								// span becomes a count of shorts: either the rest of the fetched
								// block or span samples times the channel count.
								if(span * mDiagramHelper.getChannels() >=s - i){
									span = (s - i);
								}else{
									span *= mDiagramHelper.getChannels();
								}
								short samples[] = new short[span];
								System.arraycopy(buf, i, samples, 0, samples.length);
								// A margin of 50 steps widens the locked strip ahead of the trace;
								// because bFlush is true, drawBuffer clears that strip and redraws
								// its grid.
								Canvas c = mDiagramHelper.fetchCanvas(mStartIndex % size, samples.length, 50);
								mDiagramHelper.drawBuffer(mStartIndex % size, samples, c, true);
								mDiagramHelper.releaseCanvas(c);
								synchronized (WaveDiagramCV.this) {
									mStartIndex += samples.length / mDiagramHelper.getChannels();
								}
								i += samples.length;

								// The wait is the time until the new cursor's moment on the
								// buffered clock, 0 if that moment has passed. It is capped at one
								// step per short, so 12 one-channel samples wait at most 144 ms.
								long time = mDiagramStart + startIndex2Time(mStartIndex) - System.currentTimeMillis();
								if(time <0)
								{              //已超时则不再等待
								      time = 0;
								}

								if (time > samples.length * getStepMilli()) {
									time = samples.length * getStepMilli();
								}

								snap((int) time);
								Log.i(TAG, "wave wait time = " + time);

							}
						}
					}
				}
			}

		/**
		 * Locks the whole surface, clears it to transparent and draws grid lines every cmPixels.
		 * With three channels it also draws a calibration box and baseline for each of three bands
		 * spaced 0.3 of the height apart. Exceptions are ignored, and the canvas is posted only if
		 * it was locked.
		 */
		private void drawBackground() {
			Canvas c = null;
			try {
				c = mHolder.lockCanvas(new Rect(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight()));
				c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
				float cmPixels = (float) (mDensity * 125 / 2.54);
				// The int loop variable truncates after each float add; with cmPixels 62.99, lines
				// fall at 0, 62, 124 and so on.
				for (int j = 0; j < mHeight; j += cmPixels) {
					c.drawLine(0, j, mWidth, j, mBackgroundPainter);
				}

				for (int i = 0; i < mWidth; i += cmPixels) {
					c.drawLine(i, 0, i, mHeight, mBackgroundPainter);
				}
				if (mType == 3) {
					float cmWidth = mDensity;
					int partition = (int) (mHeight * 0.3);
					Co tl = mCo3Transformer.toScreen(0, 0);
					Co br = mCo3Transformer.toScreen(0, VALUE_RANGE);
					Rect r = new Rect(tl.x, tl.y, (int) (tl.x + 1 * 8 * cmWidth), br.y);
					c.drawRect(r, mBackgroundPainter);

					c.drawLine(0, r.top, mWidth, r.top, mBackgroundPainter);
					r.top += partition;
					r.bottom += partition;

					c.drawRect(r, mBackgroundPainter);
					c.drawLine(0, r.top, mWidth, r.top, mBackgroundPainter);
					r.top += partition;
					r.bottom += partition;
					c.drawRect(r, mBackgroundPainter);
					c.drawLine(0, r.top, mWidth, r.top, mBackgroundPainter);
				}
			} catch (Exception exp) {
			} finally {
				if (c != null) {
					mHolder.unlockCanvasAndPost(c);
				}
			}
		}

		/**
		 * Redraws from the page's left edge up to the cursor, so the trace already shown on this
		 * page survives a full clear. prefetch(0) clears the previous points first. For example,
		 * with size 333 and cursor 400, span is 67 and samples 333..399 are drawn at x 0..66.
		 */
		public void drawPrev() {
			float step = (mType == 1) ? (3f * mDensity):
					(1f * mDensity);
			// The page size here uses the view width instead of mWidth.
			int size = (int) (mSurfaceView.getWidth() / step);
			int span = mStartIndex % size;
			if (span != 0) {
				mDiagramHelper.prefetch(0); //reset environment
				int prevStartIndex = mStartIndex - span;
				short samples[] = new short[1 * mType * 1024];
				for (int i = 0; i < span;) {
					int s = mDiagramHelper.fetchBuffer(prevStartIndex + i, samples);
					if (s == 0) {
						break;
					}
					// drawBufferSize counts shorts and is capped by what was fetched; i advances
					// in per-channel samples.
					int drawBufferSize = (span - i) * mDiagramHelper.getChannels();
					if (drawBufferSize >= s) {
						drawBufferSize = s;
					}
					short buf[] = new short[drawBufferSize];

					System.arraycopy(samples, 0, buf, 0, buf.length);
					Canvas c = mDiagramHelper.fetchCanvas(i, buf.length, 0);
					mDiagramHelper.drawBuffer(i, buf, c, true);
					mDiagramHelper.releaseCanvas(c);
					i += buf.length / mDiagramHelper.getChannels();
				}
			}
		}
	};

	/*
	 * start index in samples
	 */
	private int mStartIndex = 0;


	/**
	 * fetchBuffer returns the number of shorts written, with 0 meaning no data; the three-channel
	 * helper stores samples interleaved by channel. Each canvas from fetchCanvas must go back
	 * through releaseCanvas, and both drawBuffer versions return at once on a null canvas.
	 */
	public interface IDiagram {
		public int getChannels();

		/*
		 * notify to prefetch the data. optional
		 */
		int prefetch(int startIndex);

		/*
		 * fetch the buffer of data (ADC) in the buffer
		 */
		public int fetchBuffer(int startIndex, short[] buf);

		/*
		 * draw the canvas with the buffer of data
		 */
		public void drawBuffer(int startIndex, short[] buf, Canvas c, boolean bFlush);

		/*
		 * lock the region of the canvas to draw 锁定画布区域
		 */
		public Canvas fetchCanvas(int startIndex, int count, int margin);

		/*
		 * release lock the canvas 释放画布
		 */
		public void releaseCanvas(Canvas c);

		/*
		 * set the number of channels
		 */
		public int setChannels(int count);
	};

	/**
	 * mLastCo joins segments across drawBuffer calls; prefetch clears it so the next draw starts a
	 * fresh line.
	 */
	class OneChannelDiagram implements IDiagram {
		private Co mLastCo = null;

		OneChannelDiagram() {
		}

		@Override
			public int prefetch(int startIndex) {
				mLastCo =null;
				return 0;
			}

		@Override
			public int getChannels() {
				return 1;
			}

		@Override
			public int fetchBuffer(int startIndex, short[] samples) {
				int index = 0;
				int size = 83;
				int offset = startIndex % size;
				int t=(startIndex - offset) / size * 250;
				Log.v(TAG,"wave fetch time = [" + t/250 + "]");

				if (offset == 0) {
					EcgSlice data = RecordDataCache.getInstance().getSlice(t, 1);
					if (data != null) {
						System.arraycopy(data.ecgChanel, 0, samples, 0, size);
						index += size;
					}
				} else {
					EcgSlice data = RecordDataCache.getInstance().getSlice(t, 1); 
					boolean err = false;
					int s = size - offset;
					if ((data != null)) {
						System.arraycopy(data.ecgChanel,
								offset,
								samples, 
								0, 
								s);
						index += s;
					} else {
						err = true;
					}

					data = RecordDataCache.getInstance().getSlice(t + 250, 1); 
					if (data != null) {
						if (err) {
							Arrays.fill(samples, index, index + s, INVALID_ECG_VALUE);
							index += s;
						}
						System.arraycopy(data.ecgChanel, 0, samples, index, offset);
						index += offset;
					}
				}

				return index;
			}

		@Override
			public void drawBuffer(int time, short[] samples, Canvas c, boolean bFlush) {
				if (c == null) {
					return;
				}
				if (mLastCo == null) {
					mLastCo = mCo1Transformer.toScreen(0, 0);
				}

				short buf[] = new short[samples.length / 1];
				for (int i = 0, j = 0; i < buf.length; i++, j++) {
					buf[i] = samples[j];
				}
				float cmPixels = (float) (mDensity * 125 / 2.54);
				//绘制背景网格
				if (bFlush) {
					c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					for (int j = 0; j < mHeight; j += cmPixels) {
						c.drawLine(0, j, mWidth, j, mBackgroundPainter);
					}
					for (int i = 0; i < mWidth; i += cmPixels) {
						c.drawLine(i, 0, i, mHeight, mBackgroundPainter);
					}
				}

				int partition = (int) (4 * cmPixels);
				float cmCh1 = (mZoomOut) ? cmPixels : (2 * cmPixels);
				// The mark spans one grid cell when zoomed out and two otherwise, measured up from
				// the baseline.
				Rect r = new Rect(0, partition, 1 * 8, partition
						- (int) (cmCh1));
				c.drawRect(r, mBackgroundPainter);
				c.drawLine(0, partition, mWidth, partition, mBackgroundPainter);

				for (int i = 0; i < buf.length; i++) {
					Co co = mCo1Transformer.toScreen(time + i * 1, buf[i]);
					if(!mZoomOut){
						// Moves the point so that a screen y of mHeight would land on the
						// baseline; zoomed out, that distance is halved.
						co.y = partition - (mHeight - co.y);						
					}else{
						co.y = partition - (mHeight - co.y) / 2;
					}

					// When x wraps from past 300 back under 10, the previous x is set to 0 so no
					// line crosses the page.
					if(co.x < 10 && mLastCo.x > 300){
						mLastCo.x = 0;
					}
					// A segment is skipped if either end is an invalid fill value, which leaves a
					// visible gap.
					boolean invalidPt = ((INVALID_ECG_VALUE == buf[i]) || ((i > 0) && (INVALID_ECG_VALUE == buf[i-1])));
					if(!invalidPt){
						c.drawLine(mLastCo.x, mLastCo.y, co.x, co.y, mPaint);
					}
					mLastCo = co;
				}
			}

		@Override
			public Canvas fetchCanvas(int time, int count, int page) {
				float step = 3*mDensity;
				int x1 = (time == 0)? 0: (int) ((time - 1) * step);
				int x2 = (int) (step * (1 * count + time + page));
				if (x2 > mSurfaceView.getWidth()) {
					x2 = mSurfaceView.getWidth();
				}
				Canvas c = mHolder.lockCanvas(new Rect(x1, 0, x2, mSurfaceView
						.getHeight()));
				return c;
			}

		@Override
			public void releaseCanvas(Canvas c) {
				if (c != null) {
					mHolder.unlockCanvasAndPost(c);
				}
			}

		@Override
			public int setChannels(int count) {
				return 0;
			}
	}

	/**
	 * Channel starts at 3 and is replaced by the first fetched slice's channel count; mLastCo
	 * keeps one previous point per channel.
	 */
	public class ThreeChannelDiagram implements IDiagram {
		static final String TAG = "3 CHANNEL";
		public int Channel = 3;
		private Co mLastCo[] = new Co[3];
		private boolean mChannelInited = false;
		private int s_start = 0;

		@Override
			public int getChannels() {
				return Channel;
			}

		@Override
			public int prefetch(int startIndex) {
		
				Arrays.fill(mLastCo, null);
				for (int i = 0; i < 15; ++i) {
					RecordDataCache.getInstance().getSlice(startIndex + i * 40, 3);
				}
				return 0;
			}

		@Override
			public int fetchBuffer(int startIndex, short[] samples) {
				int size = (EcgConfig.bShortChannel ? 30 : 40)
						* 3
						/ Channel;		
				int start = startIndex % size;
				System.out.println("out data:s_startfetchBuffer　start index = "+startIndex+"last ="+start);
				int index = 0;
				// Seven flags cover the Channel*2-1 slices for up to four channels.
				boolean err[] = new boolean[7];
				if (start == 0) {
					Log.v(TAG, "data load index = " + startIndex + ", for 2");
					// In the aligned case, a missing slice is filled with the first value of the
					// next slice that loads; missing slices at the end are not filled.
					for (int i = 0; i < Channel * 2 - 1; ++i) {
						EcgSlice data = RecordDataCache.getInstance().getSlice(
								startIndex + i * size,
								3);
						err[i] = data == null;
						if (err[i]) {
							Log.e(TAG, "data load index = " + (startIndex + i * size) + " for 2 failed");
							continue;
						}else if (!mChannelInited){
							Channel = data.chanel;
							size = (EcgConfig.bShortChannel ? 30 : 40)
									* 3
									/ Channel;		
							mChannelInited = true;
						}
						// This earlier fill assumes each missing slice held size*Channel shorts.
						for (int j = 0; j < i; ++j) {
							if (err[j]) {
								Arrays.fill(samples, index, index + size * Channel, data.ecgChanel[0]);
								index += size * Channel;
								err[j] = false;
							}
						}
						int len = Math.min(data.ecgChanel.length, size * Channel);
						System.arraycopy(data.ecgChanel, 0, samples,
								index, len);
						index += len;
					}
				} else {
					Log.v(TAG, "data load index = " + (startIndex - start) + ", for 3");
					EcgSlice data = RecordDataCache.getInstance().
							getSlice(startIndex - start, 3);
					//首包
					if (data != null) {
						if (!mChannelInited){
							Channel = data.chanel;
							size = (EcgConfig.bShortChannel ? 30 : 40)
									* 3
									/ Channel;		
							mChannelInited = true;
						}						
						int s = size - start;

						int len = Math.min(data.ecgChanel.length,s * Channel);
						// Copies the end of the first slice, the part from start onward.
						int srcPos = Math.max(0, data.ecgChanel.length - len);
						System.arraycopy(data.ecgChanel, srcPos, samples, 
								0, len);
						index += len;

					} else {
						err[0] = true;
					}
					//中间包
					for (int i = 1; i < Channel * 2 - 1; ++i) {
						EcgSlice d = RecordDataCache.getInstance().
								getSlice(startIndex - start + i*size, 3);
						if (d != null) {
							int len = Math.min(d.ecgChanel.length,size * Channel);
							System.arraycopy(d.ecgChanel, 0, samples,
									index, len);
							index += len;
						} else {
							err[i] = true;
						}
					}

					//尾包
					EcgSlice d = RecordDataCache.getInstance().
							getSlice(startIndex - start + 
									(Channel * 2 - 1) * size, 
									3);
					// Gaps are filled only if the final slice loads; the first gap covers just
					// size-start samples.
					if (d != null) {
						for (int i = 0; i < Channel * 2 - 1; ++i) {
							if (err[i]) {
								int s = size;
								if (i == 0) {
									s -= start;
								} 
								Arrays.fill(samples, index, index + s * Channel, d.ecgChanel[0]);
								index += s * Channel;
								err[i] = false;
							} 
						}

						int len = Math.min(d.ecgChanel.length,start * Channel);
						System.arraycopy(d.ecgChanel, 0, samples,
								index, len);
						index += len;
					}
				}

				return index;
			}

		@Override
			public void drawBuffer(int time, short[] samples, Canvas c, boolean bFlush) {
				if (c == null) {
					return;
				}
				Log.v(TAG, "drawBuffer start = " + time);

				short min = INVALID_ECG_VALUE, max = 0;
				short buf[] = new short[samples.length];
				for (int i = 0, j = 0; i < buf.length; i++,j++) {
					buf[i] = samples[j];
					if (buf[i] > max) {
						max = buf[i];
					} else if (buf[i] < min){
						min = buf[i];
					}
				}
				Log.v(TAG, "draw input range  =[" + min + "," + max + "]");
				// Without a prior surfaceChanged, the transformer and the outer mWidth and mHeight
				// are taken from this canvas.
				if (mCo3Transformer == null) {
					Channel = 3;
					mHeight = c.getHeight();
					mWidth = c.getWidth();
					float step = (int) (mDensity * 250 * 10 / 25.4);
					mCo3Transformer = new Coordinate(0,-1, 0, mWidth, 1 * mDensity, 0,
							VALUE_RANGE, 0, (int)(mHeight * 0.25f),step);
				}
				if (mLastCo[0] == null) {
					mLastCo[0] = mCo3Transformer.toScreen(0, 0);
					mLastCo[1] = mCo3Transformer.toScreen(0, 0);
					mLastCo[2] = mCo3Transformer.toScreen(0, 0);
				}
				float cmWidth = mDensity;
				double m = 0.3;
				double n = mHeight * m;
				int partition = (int) n;
				try{
				//绘制背景网格
				if (bFlush) {
					c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					float cmPixels = (float) (mDensity * 125 / 2.54);
					for (int j = 0; j < mHeight; j += cmPixels) {
						c.drawLine(0, j, mWidth, j, mBackgroundPainter);
					}
					for (int i = 0; i < mWidth; i += cmPixels) {
						c.drawLine(i, 0, i, mHeight, mBackgroundPainter);
					}
				}
				Co tl = mCo3Transformer.toScreen(0, 0);
				Co br = mCo3Transformer.toScreen(0, VALUE_RANGE);
				Rect r = new Rect(tl.x, tl.y, (int) (tl.x + 1 * 8 * cmWidth), br.y);
				c.drawRect(r, mBackgroundPainter);
				c.drawLine(time, r.top, mWidth + time, r.top, mBackgroundPainter);
				r.top += partition;
				r.bottom += partition;
				c.drawRect(r, mBackgroundPainter);
				c.drawLine(time, r.top, mWidth + time, r.top, mBackgroundPainter);
				r.top += partition;
				r.bottom += partition;
				c.drawRect(r, mBackgroundPainter);
				c.drawLine(time, r.top, mWidth + time, r.top, mBackgroundPainter);					
				for (int i = 0; i < buf.length; i++) {
					int t = time + i;
					for (int j = 0; j < Channel; ++j) {
						short k = buf[i * Channel + j];
						Co co = mCo3Transformer.toScreen(t,	k);
						// When x wraps to the left edge, or jumps more than 100 px either way, the
						// previous x becomes 0 so no long line is drawn.
						if(co.x < 10 && mLastCo[j].x > 800){
							mLastCo[j].x = 0;
						}
						if(co.x > (mLastCo[j].x + 100) || co.x < (mLastCo[j].x - 100)){
							mLastCo[j].x = 0;
						}
						System.out.println("["+mLastCo[j].x+mLastCo[j].y+"]");
						c.drawLine(mLastCo[j].x, mLastCo[j].y + j * partition, co.x, co.y
								+ j * partition, mPaint);
						mLastCo[j] = co;
					}				
				}
				}catch(Exception e){
					
				}
			}

		@Override
			public Canvas fetchCanvas(int time, int count, int page) {
				float step = (1f * mDensity);
				int x1 = (time == 0) ? 0 : (int) ((time - 1) * step);
				int x2 = (int) (step * (1 * count + time + page));
				if (x2 > mSurfaceView.getWidth()) {
					x2 = mSurfaceView.getWidth();
				}
				Canvas c = mHolder.lockCanvas(new Rect(x1, 0, x2, mSurfaceView
						.getHeight()));
				System.out.println("drawRect"+time+" :["+x1+","+x2+"]");
				return c;

			}

		@Override
			public void releaseCanvas(Canvas c) {
				if (c != null) {
					mHolder.unlockCanvasAndPost(c);
				}
			}

		@Override
			public int setChannels(int count) {
				Channel = count;
				return 0;
			}
	}

	/**
	 * An interruption is printed and the sleep ends early.
	 */
	private void snap(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * For one channel, whole seconds count 83 samples each and the rest counts 12 ms per sample:
	 * 2500 ms gives 2*83 + 41 = 207. Three channels give time/4. Any other type gives 0.
	 */
	private int time2StartIndex(long time) {
		int result = 0;
		if (mType == 1) {
			result = (int) (time / 1000 * 83 + time % 1000 / getStepMilli());
		} else if (mType == 3) {
			result = (int) (time / getStepMilli());
		}
		return result;
	}

	/**
	 * Reverses the conversion above: 207 gives 2*1000 + 41*12 = 2492 ms.
	 */
	private int startIndex2Time(int startIndex) {
		return (mType == 1) ? (startIndex / 83 * 1000 + startIndex % 83
				* getStepMilli()) : startIndex * getStepMilli();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.print("Gesture onSingleTapUp ");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		System.out.println("Gesture onScroll distance x="
				+ distanceX);
		boolean result = true;
		if (mbPlaying) {
			result = false;
		} else {
			if (mType == 3) {
				seekBy((int) distanceX);
			}
			result = super.onScroll(e1, e2, distanceX, distanceY);
		}
		return result;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		boolean result = true;
		if (mbPlaying) {
			result = false;
		} else {
			System.out.println("Gesture onFling called");
			result = super.onFling(e1, e2, velocityX, velocityY);
		}

		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("Gesture onDown called");
		return super.onDown(e);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return super.onSingleTapConfirmed(e);
	}

}
