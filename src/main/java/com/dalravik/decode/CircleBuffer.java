/*
 * Holds a fixed ring of 44100 shorts. add writes in sequence at an internal cursor that wraps to
 * 0, overwriting the oldest samples. The indexed set and get methods wrap positions modulo the
 * capacity and ignore that cursor.
 */
package com.dalravik.decode;

/**
 * 模拟环形缓冲区
 */
public class CircleBuffer
{
	private final int MAX = 44100;
	private int writeIndex;
	
	private short[] buffer;
	
	public CircleBuffer()
	{
		buffer = new short[MAX];
	}
	
	/**
	 * 环+1
	 */
	private int addRing(int index)
	{
		return index+1 == MAX ? 0 : index+1;
	}
	
	/**
	 * 增加数据
	 */
	public void add(short[] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			addSingle(data[i]);
		}
	}
	
	/**
	 * 增加一个数据
	 */
	public void addSingle(short data)
	{
		buffer[writeIndex] = data;
		writeIndex = addRing(writeIndex);
	}
	
	/**
	 * 在index位置开始设置data
	 */
	public void setByIndex(int index, short[] data)
	{
		for (int i = 0; i < data.length; i++)
		{
			setSingleByIndex(index+i, data[i]);
		}
	}
	
	/**
	 * 设置数据
	 */
	public void setSingleByIndex(int index, short data)
	{
		// Positions past the end wrap, so 44100 and 0 address the same slot. The index must be
		// non-negative, since Java's remainder keeps the sign.
		buffer[index % MAX] = data;
	}
	
	/**
	 * 读取数据(从index点开始,长度为length)
	 */
	public short[] get(int index, int length)
	{
		short[] res = new short[length];
		for (int i = 0; i < length; i++)
		{
			res[i] = getSingleByIndex(index + i);
		}
		return res;
	}
	
	/**
	 * 读取指定位置的数据
	 */
	public short getSingleByIndex(int index)
	{
		return buffer[index % MAX];
	}
}
