/*
 * Keeps the last 44100 samples in a fixed ring. add and addSingle write at a private cursor that
 * wraps to 0, overwriting the oldest samples. The index-based get and set methods take the index
 * modulo the size, so a growing absolute index maps onto the same array. get copies samples into a
 * new array.
 */
package com.sellarel.mcloud.acl.decode.audio;

public class CircleBuffer {

	private final int MAX = 44100;
	private short[] buffer;
	private int iadd;

	public CircleBuffer() {
		buffer = new short[MAX];
	}

	/**
	 * Moves the write cursor forward, so after MAX - 1 it returns 0.
	 */
	private int addring(int i) {
		int n = i + 1;
		if (n == MAX) {
			n = 0;
		}

		return n;
	}

	public void add(short[] data) {

		for (int i = 0; i < data.length; i++) {
			addSingle(data[i]);
		}

	}

	public void addSingle(short data) {
		buffer[iadd] = data;
		iadd = addring(iadd);
	}

	public void setByIndex(int index, short[] data) {

		for (int i = 0; i < data.length; i++) {
			setSingleByIndex((index + i), data[i]);
		}
	}

	public void setSingleByIndex(int index, short data) {

		// An absolute index such as 44105 lands in slot 5.
		int realIndex = (index) % MAX;
		buffer[realIndex] = data;
	}

	public short[] get(int index, int length) {

		short[] result = new short[length];

		for (int i = 0; i < length; i++) {
			result[i] = getSingleByIndex(index + i);
		}

		return result;

	}

	public short getSingleByIndex(int index) {

		index = index % MAX;
		return buffer[index];

	}

}
