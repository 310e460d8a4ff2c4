/*
 * Decodes RR-interval analysis results from a big-endian byte range of eight floats, read in field
 * order.
 */
package com.sellarel.mcloud.data.bean.java;

import java.nio.ByteBuffer;

/**
 * RR间期分析。设备帧（大端）：8个float，依次为QRSTimes、ventricularRate、RRIntervalAvg、RRIntervalMax、RRIntervalMin、
 * maxMinIndex、standDev、variationCoeff。
 */
public class RRParams {

	public float QRSTimes;
	public float ventricularRate;
	public float RRIntervalAvg;
	public float RRIntervalMax;
	public float RRIntervalMin;
	public float maxMinIndex;
	public float standDev;
	public float variationCoeff;

	public static RRParams read(byte[] data, int start, int length) {
		// ByteBuffer.wrap defaults to big-endian order. The range needs 32 bytes or getFloat
		// throws BufferUnderflowException, and any further bytes are ignored.
		ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
		RRParams rr = new RRParams();
		rr.QRSTimes = buffer.getFloat();
		rr.ventricularRate = buffer.getFloat();
		rr.RRIntervalAvg = buffer.getFloat();
		rr.RRIntervalMax = buffer.getFloat();
		rr.RRIntervalMin = buffer.getFloat();
		rr.maxMinIndex = buffer.getFloat();
		rr.standDev = buffer.getFloat();
		rr.variationCoeff = buffer.getFloat();
		return rr;
	}
}
