/*
 * Fixed ring of 100 slots that queues (array, length) pairs in FIFO order. add stores the caller's
 * array at iadd, get returns the slot at iget, and addring wraps each index from 99 back to 0.
 * elementcounts, not the indexes, decides full and empty. add and get are synchronized; the other
 * checks read state without locking.
 */
package com.dalravik.common;

/**
 * 闭环循环缓冲区
 * 形象地说，缓冲区的存储单元构成一个环。
 * 
 */
public class CircularBuffer {
	private final int MAX = 100; 
	
	/**
	 * Static, so every new CircularBuffer overwrites it for all instances.
	 */
	public static int EleBufSize = 0;
	public int iadd = 0;
	public int iget = 0;
	private int elementcounts = 0;
	
	private Element mElement = null;
	private Element[] buffer = null; //Cir_Buffer
	
	public CircularBuffer(int dataSize) {
		EleBufSize = dataSize;
		mElement = new Element(dataSize);
		buffer = new Element[MAX]; 
	}
	
	/**
	 * get 操作,当buffer为空时返回null
	 * 
	 */
	public synchronized Element get() {
		if (elementcounts > 0) {
			int tmpindex = iget; 
			iget = addring(iget);	//移动结束后的下标位置
			elementcounts--;	//当前使用到的元素个数
			// The slot is not cleared, so its array stays referenced until a later add overwrites
			// it.
			return buffer[tmpindex];
		} else {
			System.out.printf("CircularBuffer.get() ==> empty!"); 
			return null;
		}
	}
	
	/**
	 * add操作,当buffer满时返回false
	 */
	public synchronized boolean add(short[] data, int elength) {
		if (elementcounts < MAX) {
			// A new Element per add is required; reusing one object would make every slot share
			// the same data. The array is stored by reference, so the caller must not refill it
			// while it is queued.
			mElement = new Element(0);
			mElement.element = data;
			mElement.elength = elength;			
			buffer[iadd] = mElement;		
			iadd = addring(iadd);			//移动结束后的下标位置
			elementcounts++;				//当前使用到的元素个数
			return true;
		} else {
			System.out.printf("CircularBuffer.add() ==> full!"); 
			return false;
		}
	}
	
	/**
	 * 判断buffer是否为空
	 * 
	 * @return
	 */
	public boolean isempty() {
		if (elementcounts == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * 判断buffer是否是满的
	 * 
	 * @return
	 */
	public boolean isfull() {
		return elementcounts == MAX;
	}
	
	public boolean  firstMaxCapa(){
		// True when the next add goes to slot 99, the last before wrapping, regardless of how many
		// elements are queued.
		return iadd == MAX -1;
	}
	
	/**
	 * 内部类Element,封装一个元素的数据及其长度
	 */
	
	protected class Element {
		public short[] element = null;
		public int elength = 0;
		public Element(int dataSize){
			element = new short[dataSize];
		}
	}
	
	/**
	 * 用于定位add或get点的位置
	 * 通过环形下标来判断是前进还是重头来过
	 * 
	 * @param i
	 * @return
	 */
	private int addring(int i) {
		// Example: 98 becomes 99, and 99 becomes 0.
		return (i + 1 == MAX) ? 0 : i + 1;
	}
	
}
