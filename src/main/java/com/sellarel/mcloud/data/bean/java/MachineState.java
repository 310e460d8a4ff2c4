/*
 * Decodes the recorder state from four big-endian ints starting at start.
 */
package com.sellarel.mcloud.data.bean.java;

import java.nio.ByteBuffer;

/**
 * 记录仪状态。设备帧（大端）：int startTime（设备日期，见IOUtils.intToDate），int timeStamp，int filterTimeStamp，int currentRecord。
 */
public class MachineState {

	public int startTime;
	public int timeStamp;
	public int filterTimeStamp;
	public int currentRecord;

	public static MachineState read(byte[] data, int start) {
		// The buffer runs to the end of data. Fewer than 16 bytes after start throw
		// BufferUnderflowException, and bytes past the 16th are ignored.
		ByteBuffer buffer = ByteBuffer.wrap(data, start, data.length - start);
		MachineState state = new MachineState();
		state.startTime = buffer.getInt();
		state.timeStamp = buffer.getInt();
		state.filterTimeStamp = buffer.getInt();
		state.currentRecord = buffer.getInt();
		return state;
	}
}
