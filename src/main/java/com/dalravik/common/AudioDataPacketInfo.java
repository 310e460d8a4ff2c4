package com.dalravik.common;

/**
 * One packet from the audio-jack device. packetInfo tells how much of it came: 1 function only,
 * 2 and status, 3 and data (packetNumber before it).
 */
public class AudioDataPacketInfo {
	public int packetInfo;
	public short function;
	public short status;
	public short packetNumber;
	public short[] data;

	public void initDataArray(int length) {
		data = new short[length];
	}
}
