/*
 * Builds EcgWave objects from raw byte buffers in three layouts. Each reader splits one mode byte
 * into mode (high nibble), speed (bit 3), accuracy (bit 2) and channel (low two bits); for example
 * 0x5D gives 5, 1, 1, 1. It then turns at most 250 samples into ints.
 */
package com.sellarel.mcloud.background.ecg.data;

import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;

public class EcgWave {
	public static final int INTERVAL = 250;
	public static final int MIN_LEN = 25;
	
	public byte speed;
	public int[] ecgData = null;
	public int timeStamp = 0;
	public byte mode = 0;
	public byte accurcy = 1;
	public byte chanel = 1;
	
	/**
	 * Reads a wave whose mode byte is at start, followed by 3-byte samples.
	 */
	public static EcgWave readVRG(int absTimestamp,byte[] data, int start,int length){
		// Rejects buffers shorter than 25 bytes. Longer buffers also need length of at least 25,
		// but a buffer of exactly 25 bytes passes whatever the length.
		if(data.length<MIN_LEN||(data.length>MIN_LEN&&length<MIN_LEN))
			return null;
		EcgWave seg = new EcgWave();
		seg.timeStamp = absTimestamp;
		int mode = data[start]&0xFF;
		seg.mode = (byte) (mode>>4);
		seg.speed = (byte) ((mode&0x08)>>3); 
		seg.accurcy = (byte) ((mode&0x04)>>2);
		seg.chanel = (byte) (mode&0x03);
		// Asks for length/2 samples of 3 bytes each starting after the mode byte, so length 100
		// requests 50 before sampleCount caps the number.
		int count = sampleCount(data, start+1, length/2, 3);
		seg.ecgData = new int[count];
		IOUtils.byte3ArrayToIntArray(data, start+1, count, seg.ecgData);
		return seg;
	}
	
	/**
	 * Reads a wave with a 4-byte timestamp and a mode byte, followed by 3-byte samples.
	 */
	public static EcgWave read3(byte[] data, int start,int length){
		if(data.length<MIN_LEN||(data.length>MIN_LEN&&length<MIN_LEN))
			return null;
		EcgWave seg = new EcgWave();
		seg.timeStamp = IOUtils.byteArrayToInt(data, start);
		int mode = data[start+4]&0xFF;
		seg.mode = (byte) (mode>>4);
		seg.speed = (byte) ((mode&0x08)>>3); 
		seg.accurcy = (byte) ((mode&0x04)>>2);
		seg.chanel = (byte) (mode&0x03);
		// The 4-byte timestamp and the mode byte take 5 bytes, so length 105 requests 50
		// three-byte samples.
		int count = sampleCount(data, start+5, (length-5)/2, 3);
		seg.ecgData = new int[count];
		IOUtils.byte3ArrayToIntArray(data, start+5, count, seg.ecgData);
		return seg;
	}
	
	public static EcgWave read2(byte[] data, int start, int length){
		if(data.length<MIN_LEN||(data.length>MIN_LEN&&length<MIN_LEN))
			return null;
		EcgWave seg = new EcgWave();
		seg.timeStamp = IOUtils.byteArrayToInt(data, start);
		int mode = data[start+4]&0xFF;
		seg.mode = (byte) (mode>>4);
		seg.speed = (byte) ((mode&0x08)>>3); 
		seg.accurcy = (byte) ((mode&0x04)>>2);
		seg.chanel = (byte) (mode&0x03);
		// Samples begin at start+6, one byte after the mode byte, so length 106 requests 50
		// two-byte samples.
		int count = sampleCount(data, start+6, (length-6)/2, 2);
		seg.ecgData = new int[count];
		IOUtils.byte2ArrayToIntArray(data, start+6, count, seg.ecgData);
		return seg;
	}

	/**
	 * Takes the smallest of the requested count, 250, and the whole samples that fit after offset,
	 * with a floor of 0. Example: data length 40, offset 6, width 2 gives 17 available, so a
	 * request for 50 yields 17.
	 */
	private static int sampleCount(byte[] data, int offset, int requested, int width) {
		int available = (data.length - offset) / width;
		return Math.max(0, Math.min(Math.min(requested, INTERVAL), available));
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("timestamp   "+this.timeStamp+"\r\n");
		// The accuracy and speed lines are printed only when their bits are 0.
		if(this.accurcy==0)
			sb.append("accurcy     16bit\r\n");
		if(this.speed==0)
			sb.append("speed     250S/S\r\n");
		sb.append("mode        "+(int)this.mode+"\r\n");
		sb.append("chanel      "+this.chanel+"\r\n");
		return sb.toString();
	}
}
