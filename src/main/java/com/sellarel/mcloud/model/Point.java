/*
 * Mutable screen point with float coordinates; the no-argument constructor leaves it at (0, 0).
 */
package com.sellarel.mcloud.model;

/**
 * A point on the screen.
 */
public class Point {

	private float mX;

	private float mY;

	public Point() {
	}

	public Point(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setX(float x) {
		mX = x;
	}

	public void setY(float y) {
		mY = y;
	}
}
