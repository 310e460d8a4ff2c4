package com.sellarel.cloud.measure.electrocardiogram.utils;

public class Coordinate {

	/**
	 * Plain result holder; toScreen and toData return a new instance per call.
	 */
	public static class Co {
		public int x;
		public int y;
	}

	/**
	 * 坐标系统初始值,左下角开始
	 */
	private int mXStart, mXScope, mYScope;
	/**
	 * mYStart, mDisplayYStart and mYScale are public and are read on every conversion.
	 */
	public int mYStart;
	private int mDisplayXStart, mDisplayWidth, mDisplayHeight;
	public int mDisplayYStart;
	private float mXScale;
	public float mYScale;
	private float mDensity, myDensity;

	/**
	 * 初始化坐标系统
	 * 
	 * @param xstart
	 *            X坐标系统初始值
	 * @param xscope
	 *            X坐标系统范围
	 * @param displayxstart
	 *            显示区域X坐标系统初始值
	 * @param displaywidth
	 *            显示区域X坐标系统显示范围
	 * @param xdensity
	 *            缩放影响因子,主要用于使X坐标系恰能填满拥有像素点的坐标系
	 * @param ystart
	 *            Y坐标系统初始值
	 * @param yscope
	 *            Y坐标系统范围
	 * @param displayystart
	 *            显示区域Y坐标系统初始值
	 * @param displayheight
	 *            显示区域Y坐标系统显示范围
	 * @param ydensity
	 *            缩放影响因子,主要用于使Y坐标系恰能填满拥有像素点的坐标系
	 */
	public Coordinate(int xstart, int xscope, int displayxstart, int displaywidth, float xdensity, int ystart, int yscope, int displayystart, int displayheight,
			float ydensity) {
		mXStart = xstart;
		mXScope = xscope;
		mYStart = ystart;
		mYScope = yscope;
		mDisplayXStart = displayxstart;
		mDisplayWidth = displaywidth;
		mDisplayYStart = displayystart;
		mDisplayHeight = displayheight;
		mDensity = xdensity;
		myDensity = ydensity;
		// 范围为-1时只按影响因子缩放
		if (xscope != -1) {
			mXScale = mDisplayWidth * 1f / mXScope * mDensity;
		} else {
			mXScale = mDensity;
		}
		if (yscope != -1) {
			mYScale = myDensity * 1f / mYScope;
		} else {
			mYScale = myDensity;
		}
	}

	/**
	 * 将坐标系移动至xstart位置
	 * 
	 * @param xstart
	 */
	public void scrollTo(int xstart, int ystart) {
		// Later toScreen and toData calls use the new X origin.
		mXStart = xstart;
	}

	/**
	 * 将以X坐标系，Y坐标系表示的点转换为屏幕坐标
	 * 
	 * @param x
	 *            X坐标系
	 * @param y
	 *            Y坐标系
	 * @return 屏幕坐标
	 */
	public Co toScreen(int x, int y) {
		Co cor = new Co();
		cor.x = (int) ((x - mXStart) * mXScale + mDisplayXStart);
		cor.y = (int) ((y - mYStart) * mYScale + mDisplayYStart);
		// Screen Y grows downward while the data origin is bottom-left. With scale 0.5, starts 0
		// and height 100, data y 40 maps to 20, then screen 80.
		cor.y = mDisplayHeight - cor.y;
		return cor;

	}

	/**
	 * 将屏幕坐标转换成坐标系数据
	 * 
	 * @param x
	 *            屏幕X坐标
	 * @param y
	 *            屏幕Y坐标
	 * @return 坐标系数据
	 */
	public Co toData(int x, int y) {
		Co cor = new Co();
		// Undo the flip first; screen 80 becomes 20, then 20 / 0.5 gives data 40.
		y = mDisplayHeight - y;
		cor.x = (int) ((x - mDisplayXStart) / mXScale + mXStart);
		cor.y = (int) ((y - mDisplayYStart) / mYScale + mYStart);
		return cor;
	}
}
