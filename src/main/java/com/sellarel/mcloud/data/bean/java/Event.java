/*
 * Decodes, encodes and classifies ECG events, each a 9-byte big-endian record. The type field is a
 * bit set tested against the TYPES and WARNING masks.
 */
package com.sellarel.mcloud.data.bean.java;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 心电事件。设备帧与记录中的事件列表（大端）每项9字节：int timeStamp，int type（事件类型位），byte feel（感觉，1-6或自定义）。
 */
public class Event {

	private static final int SIZE = 9;

	/** 感觉1-6的描述，下标为feel - 1 */
	public static final String[] FEEL_DISCRIPTION = {"胸闷", "胸痛", "心悸", "头晕", "头痛", "其他"};

	/** 事件类型位：停搏、室颤、室速、室性节律、室性二连发、室性多连发、室早二联律、室早三联律、R-on-T、不规则节律、心动过速、心动过缓、漏搏 */
	private static final int[] TYPES = {2, 1, 0x80000, 0x800000, 0x40000000, 0x80000000, 0x400000, 0x200000, 0x20000000,
			0x10000000, 0x4000000, 0x2000000, 0x20};

	/** 危险的事件：停搏、室颤、室速、室性节律 */
	private static final int WARNING = 2 | 1 | 0x80000 | 0x800000;

	public int timeStamp;
	public int type;
	public byte feel;

	public static ArrayList<Integer> getTypeList() {
		// -1 has all bits set, so all thirteen TYPES entries are returned.
		return getTypeOccurList(-1);
	}

	/** type中出现的事件类型位，按{@link #getTypeList()}的顺序 */
	public static ArrayList<Integer> getTypeOccurList(Integer type) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int t : TYPES) {
			// A null type yields an empty list. For example, type 0x21 gives [1, 0x20] in TYPES
			// order. 0x80000000 is the sign bit, which the nonzero test still catches.
			if (type != null && (type & t) != 0) {
				list.add(t);
			}
		}
		return list;
	}

	public static boolean isWarning(int type) {
		return (type & WARNING) != 0;
	}

	public static Event[] readArray(byte[] data, int start, int length) {
		if (data == null) {
			return null;
		}
		ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
		// The event count is length / 9 and any remainder is ignored, so 20 bytes give two events.
		Event[] events = new Event[length / SIZE];
		for (int i = 0; i < events.length; i++) {
			events[i] = new Event();
			events[i].timeStamp = buffer.getInt();
			events[i].type = buffer.getInt();
			events[i].feel = buffer.get();
		}
		return events;
	}

	/** 按时间顺序写出所有事件，格式同{@link #readArray} */
	public static byte[] writeSparseArray(SparseArray<Event> events) {
		// SparseArray.valueAt walks the keys in ascending order, and that is the written order.
		ByteBuffer buffer = ByteBuffer.allocate(events.size() * SIZE);
		for (int i = 0; i < events.size(); i++) {
			Event event = events.valueAt(i);
			buffer.putInt(event.timeStamp).putInt(event.type).put(event.feel);
		}
		return buffer.array();
	}
}
