/*
 * Draws a fixed-size ECG strip: a grid, 32 time labels and waveform data pulled from a
 * WaveDiagramCV.IDiagram helper. redraw stores the helper, the start position, the grid paint and
 * the grid step, then requests a repaint; onDraw draws nothing until a helper has been given. The
 * strip's pixel size comes from centimetre constants scaled by the pixels-per-centimetre value
 * that initDensity finds, and onMeasure forces that width.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;

public class DiagramView extends View {
	private static final String TAG="DiagramView";
	private WaveDiagramCV.IDiagram mDiagramHelper;
	private long mStartIndex;
	private Paint mBackgroundPainter;
	private int mCm;
	private float mDensity =1.0f;
	private final int DIAGRAM_HEIGHT_CM  =6;
	private final float DIAGRAM_WIDTH_CM =  77.6f;
	/**
	 * Computed once in each constructor after initDensity; at 125.98 px/cm, for example, the strip
	 * is 755 px high and 9776 px wide after truncation.
	 */
	private final int DIAGRAM_HEIGHT ;
	private final int DIAGRAM_WIDTH ;
	private Paint mTextPaint;
	
	public DiagramView(Context context) {
		super(context);    
		mDiagramHelper = null;
		initDensity();
		initBush();
		DIAGRAM_HEIGHT= (int) (DIAGRAM_HEIGHT_CM*mDensity);
		DIAGRAM_WIDTH= (int) (DIAGRAM_WIDTH_CM*mDensity);
	}

	public DiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDiagramHelper=null;
		initDensity();
		initBush();
		DIAGRAM_HEIGHT= (int) (DIAGRAM_HEIGHT_CM*mDensity);
		DIAGRAM_WIDTH= (int) (DIAGRAM_WIDTH_CM*mDensity);
	}
	//字体画笔初始化
	private void initBush() {
	    mTextPaint = new Paint();
	    mTextPaint.setColor(Color.DKGRAY);//设置字体颜色
	    mTextPaint.setStrokeWidth(1);
	    mTextPaint.setTextSize(12);//设置字体大小
	}

	//获取当前的密度（每厘米像素数）
	private void initDensity() {
		Context ctx=getContext();
		if(!(ctx instanceof Activity)){
			// 非Activity时使用默认值
			mDensity=94.48819f;
			return;
		}
		
		Activity  activity=(Activity) ctx;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// density * 160 gives dots per inch, and dividing by 2.54 cm per inch gives pixels per
		// centimetre; density 2.0, for example, gives 320 / 2.54 ≈ 125.98.
		mDensity =dm.density*160f/2.54f;
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec ,int heightMeasureSpec){	
		// Width is forced exactly to DIAGRAM_WIDTH whatever the parent offers; the height spec is
		// passed on unchanged.
		super.onMeasure(MeasureSpec.makeMeasureSpec(DIAGRAM_WIDTH, MeasureSpec.EXACTLY), heightMeasureSpec);
	}
	
	public void redraw(WaveDiagramCV.IDiagram diagramHelper,long start_index,Paint backgroundPainter,int CM){

		mDiagramHelper=diagramHelper;
		// The incoming index is divided by 4 before it is used as the draw offset and the label
		// base; 10000, for example, becomes 2500.
		mStartIndex=start_index/4;
		mBackgroundPainter=backgroundPainter;
		mCm=CM;
		invalidate();
	}
	
	public void drawsegment( byte[] datas ){
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mDiagramHelper ==null)
			return;
		short []data_sequence=new short[3072];
		int drawoffset=(int) mStartIndex;
		int total_len=7500;
		
		// Grid lines are drawn every mCm pixels in both directions; mCm must be positive, or these
		// loops never advance.
		for(int i=0;i<DIAGRAM_HEIGHT;i+=mCm){
			canvas.drawLine(0, i, DIAGRAM_WIDTH, i, mBackgroundPainter);
		}
		
		for(int i=0 ;i<DIAGRAM_WIDTH ;i+=mCm){
			canvas.drawLine(i, 0, i, DIAGRAM_HEIGHT, mBackgroundPainter);
		}
		//填充时间数据
		for(int i=0 ;i<=31 ;i++){
			// Label times start at mStartIndex/250 and rise by one per label, and a label is
			// placed every 5 grid squares. With mStartIndex 2500 and mCm 20, label 3 formats
			// tmMeasureStart + 13 × 1000 and is drawn at x = 300.
			int time = (int) (mStartIndex/250+i);
			String time_string = EcgTimeStamp.getTimeString3(RecordDataCache.tmMeasureStart+time*1000);
			int x = 5 * i * mCm;
			int y = 100;
			canvas.drawText(time_string, x, y, mTextPaint);
		}
		
		// Each fetch pulls up to 3072 shorts from drawoffset and draws them at position i. The
		// loop stops once i passes 7500 or when the helper returns nothing.
		for(int i=0,buff_len=0;	i<=total_len;i+=buff_len){
			buff_len= mDiagramHelper.fetchBuffer(drawoffset,data_sequence);	
			if(buff_len==0){
				return;
			}
			// The copy trims the array to exactly the fetched length before it is passed to
			// drawBuffer.
			short[] copylist=new short[buff_len];
			System.arraycopy(data_sequence, 0, copylist, 0, buff_len);
			mDiagramHelper.drawBuffer(i,copylist ,canvas, false);//暂不绘背景
			// Dividing by the channel count turns the fetched length into per-channel steps; 3000
			// values on 2 channels, for example, move both drawoffset and i on by 1500.
			buff_len=buff_len/mDiagramHelper.getChannels();
			drawoffset += buff_len;
			Log.v(TAG, "drawed ="+i+"total_len= " +DIAGRAM_WIDTH);
		
	    }		
		
	}
	
}
