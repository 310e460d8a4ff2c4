/*
 * Decodes one live monitoring frame: a 12-byte header, then the waveform through
 * EcgSlice.readBody.
 */
package com.sellarel.mcloud.data.bean.java;

import java.nio.ByteBuffer;

/**
 * 实时监测帧。设备帧（大端）：int timeStamp，short heartRate，int event（事件类型位，见{@link Event}），byte power（电量%），
 * byte flags（bit0电极脱落，bit1电量低），其后为波形：byte type，byte chanel，short采样…（同{@link EcgSlice}，时间戳同本帧）。
 */
public class VRG {

	public int timeStamp;
	public short heartRate;
	public int event;
	public int power;
	public boolean electrodeDrop;
	public boolean powerLow;
	public EcgSlice slice;

	public VRG(byte[] data, int start, int length) {
		ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
		timeStamp = buffer.getInt();
		heartRate = buffer.getShort();
		event = buffer.getInt();
		// Masking reads the byte as 0 to 255 instead of a signed value.
		power = buffer.get() & 0xFF;
		byte flags = buffer.get();
		electrodeDrop = (flags & 1) != 0;
		// Each flag is one bit, so flags 3 sets both booleans.
		powerLow = (flags & 2) != 0;
		slice = new EcgSlice();
		// The waveform part has no timestamp of its own, so the frame's timestamp is copied in.
		slice.timeStamp = timeStamp;
		EcgSlice.readBody(slice, buffer);
	}
}
