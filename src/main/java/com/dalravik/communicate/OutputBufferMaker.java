/*
 * Turns each device command, an array of byte values, into a smoothed audio sample buffer and
 * caches one buffer per command type in static fields. The constructor and getInstance() call
 * setAllOutputBuf(), which looks up the commands for the configured measure type in
 * AudioConstants.CMD_MAP and encodes each one through setOutputBuf(). getOutputBuf() then just
 * returns the cached buffer for a command type. setOutputBuf() expands bytes to bits, inserts a 0
 * after five 1s in the range AudioUtils.getCmdInfo reports, and draws each bit as a sine shape of
 * sampleRate samples. It then runs the whole buffer through SmoothWindow.
 */
package com.dalravik.communicate;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioUtils;
import com.dalravik.common.CmdInfo;

public class OutputBufferMaker {

	protected class SmoothWindow {
		private int WIDTH = AudioConfigurations.getFirstSmoothWindowWidth();

		public SmoothWindow() {
		}

		public SmoothWindow(int width) {
			WIDTH = width;
		}

		public void setWindowWidth(int width) {
			WIDTH = width;
		}

		// moving average over WIDTH samples, the window narrows at both buffer edges
		public short smooth(short[] readbuf, int bufferReadResult, int i) {
			int summer = 0;
			// With WIDTH 5: i=0 averages only readbuf[0], i=1 averages indices 0..2, an inner i
			// averages i-2..i+2, and the last index averages only itself. A buffer shorter than
			// WIDTH is returned unchanged.
			if (bufferReadResult >= WIDTH) {
				int width_backsize = WIDTH / 2;
				if (i<width_backsize){
					for (int j = 0; j < (i*2+1); j++){
						summer += readbuf[j];
					}
					return (short) (summer / (i*2+1));
				}

				// With an even WIDTH the inner window is lopsided, e.g. WIDTH 4 averages i-2..i+1.
				if (i >= width_backsize && i < bufferReadResult - width_backsize){
					for (int j = i - width_backsize; j < i - width_backsize+WIDTH; j++){
						summer += readbuf[j];
					}
					return (short) (summer / WIDTH);
				}

				// Near the end the half-width shrinks to the samples left after i, keeping the
				// window centred and inside the array.
				int width_backsize2 = bufferReadResult - i -1;
				for (int j = i - width_backsize2; j <= i+width_backsize2; j++){
					summer += readbuf[j];
				}
				return  (short) (summer / (width_backsize2*2+1));
			} else {
				return readbuf[i];
			}
		}
	};

	private SmoothWindow mSmoothWindow = new SmoothWindow(AudioConfigurations.getFirstSmoothWindowWidth());

	private static OutputBufferMaker mInstance = null;

	private static final String TAG = "OutputBufferMaker";

	private static String measureType;

	private static int sampleRate;
	private static int minBufSize;

	/**
	 * The buffers are static, so every instance shares them and each construction rebuilds them.
	 */
	private static short[] queryIdBuf = null;
	private static short[] startMeasureBuf = null;
	private static short[] blackbodyMeasureBuf = null;
	private static short[] repeatMeasureBuf = null;
	private static short[] adjustStartBuf = null;
	private static short[] adjustEnvtmpBuf = null;
	private static short[] adjust25Buf = null;
	private static short[] adjust37Buf = null;

	public OutputBufferMaker(int sampleRateInHz, int minBufferSize) {

		sampleRate = sampleRateInHz;
		minBufSize = minBufferSize;
		measureType = AudioConfigurations.getMeasureType();
		setAllOutputBuf();

		mInstance = this;
	}

	/**
	 * Returns null until an instance is constructed; otherwise it first rebuilds all buffers if
	 * the configured measure type differs from the one they were built for.
	 */
	public static OutputBufferMaker getInstance() {
		if (mInstance == null) {
			return null;
		} else {
			if (!measureType.equals(AudioConfigurations.getMeasureType())) {
				measureType = AudioConfigurations.getMeasureType();
				mInstance.setAllOutputBuf();
			}
			return mInstance;
		}
	}

	/**
	 * Returns null when cmdType matches no case or when its buffer has not been built.
	 */
	public short[] getOutputBuf(int cmdType) {

		short[] outputBuf = null;

		switch (cmdType){
			case AudioConstants.COMMUNICATE_TYPE_QUERY:
				outputBuf = getQueryIdBuf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_START:
				outputBuf = getStartMeasureBuf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_BLACKBODY:
				outputBuf = getBlackbodyMeasureBuf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_REPEAT:
				outputBuf = getRepeatMeasureBuf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_ADJUST_START:
				outputBuf = getAdjustStartBuf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_ADJUST_ENVTEM:
				outputBuf = getAdjustEnvtmpBuf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_ADJUST_25:
				outputBuf = getAdjust25Buf();
				break;
			case AudioConstants.COMMUNICATE_TYPE_ADJUST_37:
				outputBuf = getAdjust37Buf();
				break;
			default:
				break;

		}
		return outputBuf;
	}

  //将命令字节编码为输出音频数据（含位填充），并做平滑处理
    private short[] setOutputBuf(short[] cmd_int) { 
    	// secondHalfStart is the start of a bit's second half; the halves meet without gap or
    	// overlap only when sampleRate/2 equals it.
    	int secondHalfStart = 16;
        // DATA_LENGTH counts minBufSize chunks for BIT_PERIOD bit slots per byte plus one spare
        // chunk. For example, 4 bytes with sampleRate 32 and minBufSize 1024 give 4*9*32/1024+1 =
        // 2, so 2048 samples; unused tail samples stay 0.
        int BIT_PERIOD = 9;
        int DATA_LENGTH = cmd_int.length*BIT_PERIOD*sampleRate/minBufSize +1;
        int out_buffer_size = minBufSize*DATA_LENGTH;

	short[] outputBuf = new short[out_buffer_size];
	int j = 0;
	// former_bit and count are not reset per byte, so transition shapes and runs of 1s carry
	// across byte boundaries.
	char former_bit = '0';
	int data_length_bit = 8;
	int count = 0;
	CmdInfo cmdInfo = AudioUtils.getCmdInfo(cmd_int);
		
	for (int i=0;i<cmd_int.length;i++){
		// Ten slots leave room for bits pushed right by inserted zeros; only the first
		// data_length_bit are drawn.
		char[] bit_buffer_8 = {'0','0','0','0','0','0','0','0','0','0'};
		char[] bit_buffer_10 = {'0','0','0','0','0','0','0','0','0','0'};
		data_length_bit = 8;
		// Left-pads the binary form to 8 chars, e.g. 5 gives 101 and then 00000101; this relies on
		// each value fitting in 8 bits.
		String pro_byte_string = Integer.toBinaryString(cmd_int[i]);
		char[] pro_byte_char = pro_byte_string.toCharArray();
		for (int m = 0; m<pro_byte_char.length;m++){
			bit_buffer_8[8-pro_byte_char.length+m] = pro_byte_char[m];
		}

		if(i >= cmdInfo.start && i <= cmdInfo.end) {
			for (int k = 0; k < data_length_bit; k++) {
				if (bit_buffer_8[k] == '1') {
					count += 1;
				} else
					count = 0;
				// After five 1s in a row, the remaining bits shift one slot right and a 0 goes
				// after the fifth 1. For example, 11111100 becomes 111110100 with data_length_bit
				// 9. The loop bound grows with it, so the shifted bits are checked too.
				if (count == 5) {
					data_length_bit += 1;
					count = 0;
					System.arraycopy(bit_buffer_8, k + 1, bit_buffer_10, 0, 10 - k - 2);
					bit_buffer_8[k+1] = '0';
					System.arraycopy(bit_buffer_10, 0, bit_buffer_8, k + 2, 10 - k - 2);
				}
			}
		}
		for (int n = 0; n<data_length_bit;n++){
			char now_bit = bit_buffer_8[n];

			// Treats the very first bit as unchanged, so the transition branch, which writes into
			// the previous bit's slot at (n-1)*sampleRate, never indexes before the buffer start.
			if (i==0 && n==0)
				former_bit = bit_buffer_8[n];

			//输出2分频的2个正弦波
			for(int k=0; k<sampleRate/2; k++){
				// With sampleRate 32, an unchanged bit is one full sine cycle of 32 samples: a '1'
				// dips negative then rises positive, and a '0' is the mirror image.
				if (bit_buffer_8[n] == '1'){
					// On a change, the previous bit's second half and this bit's first half are
					// redrawn as one half-cycle at half the frequency. For example, after a '0',
					// its negative tail and the new '1''s negative head merge into one wide dip
					// spanning 32 samples.
					if (now_bit != former_bit){
						outputBuf[(n-1)*sampleRate+j+k+secondHalfStart] = (short)(-32755.0*Math.sin(Math.PI/32*k));
						outputBuf[n*sampleRate+j+k] = (short)(-32755.0*Math.sin(Math.PI/32*k+Math.PI/2));
						outputBuf[n*sampleRate+j+k+secondHalfStart] = (short)(-32755.0*Math.sin(Math.PI/16*k+Math.PI));
					}
					else{
						outputBuf[n*sampleRate+j+k] = (short)(-32755.0*Math.sin(Math.PI/16*k));
						outputBuf[n*sampleRate+j+k+secondHalfStart] = (short)(-32755.0*Math.sin(Math.PI/16*k+Math.PI));
					}
					
				}else{
					if (now_bit != former_bit){
						outputBuf[(n-1)*sampleRate+j+k+secondHalfStart] = (short)(-32755.0*Math.sin(Math.PI/32*k+Math.PI));
						outputBuf[n*sampleRate+j+k] = (short)(-32755.0*Math.sin(Math.PI/32*k+Math.PI/2+Math.PI));
						outputBuf[n*sampleRate+j+k+secondHalfStart] = (short)(-32755.0*Math.sin(Math.PI/16*k));
					}
					else{
						outputBuf[n*sampleRate+j+k] = (short)(-32755.0*Math.sin(Math.PI/16*k+Math.PI));
						outputBuf[n*sampleRate+j+k+secondHalfStart] = (short)(-32755.0*Math.sin(Math.PI/16*k));
					}
					
				}
					
			}
			former_bit = now_bit;
		}
		// Advances j by the bits actually drawn for this byte, so a stuffed byte takes one more
		// bit slot.
		j += data_length_bit*sampleRate;
	}		
	AudioUtils.printLogInfo(TAG, "setOutputBuf(int[] cmd) executed");

    // Smoothing reads the unsmoothed outputBuf and writes a new array, so each average uses raw
    // samples rather than already-smoothed neighbours.
    short [] outputBuf_smooth=new short[outputBuf.length];
    for(int i=0;i<outputBuf.length;i++){
        outputBuf_smooth[i]=mSmoothWindow.smooth(outputBuf,outputBuf.length,i);
    }
	return outputBuf_smooth;
  }

  	private static short[] getQueryIdBuf() {
  		return queryIdBuf;
  	}

  	private static void setQueryIdBuf(short[] queryIdBuf) {
  		OutputBufferMaker.queryIdBuf = queryIdBuf;
  	}

  	private static short[] getStartMeasureBuf() {
  		return startMeasureBuf;
  	}

  	private static void setStartMeasureBuf(short[] startMeasureBuf) {
  		OutputBufferMaker.startMeasureBuf = startMeasureBuf;
  	}

  	private static short[] getBlackbodyMeasureBuf() {
  		return blackbodyMeasureBuf;
  	}

  	private static void setBlackbodyMeasureBuf(short[] blackbodyMeasureBuf) {
  		OutputBufferMaker.blackbodyMeasureBuf = blackbodyMeasureBuf;
  	}

  	private static short[] getRepeatMeasureBuf() {
  		return repeatMeasureBuf;
  	}

  	private static void setRepeatMeasureBuf(short[] repeatMeasureBuf) {
  		OutputBufferMaker.repeatMeasureBuf = repeatMeasureBuf;
  	}

  	private static short[] getAdjustStartBuf() {
  		return adjustStartBuf;
  	}

  	private static void setAdjustStartBuf(short[] adjustStartBuf) {
  		OutputBufferMaker.adjustStartBuf = adjustStartBuf;
  	}

  	private static short[] getAdjustEnvtmpBuf() {
  		return adjustEnvtmpBuf;
  	}

  	private static void setAdjustEnvtmpBuf(short[] adjustEnvtmpBuf) {
  		OutputBufferMaker.adjustEnvtmpBuf = adjustEnvtmpBuf;
  	}

  	private static short[] getAdjust25Buf() {
  		return adjust25Buf;
  	}

  	private static void setAdjust25Buf(short[] adjust25Buf) {
  		OutputBufferMaker.adjust25Buf = adjust25Buf;
  	}

  	private static short[] getAdjust37Buf() {
  		return adjust37Buf;
  	}

  	private static void setAdjust37Buf(short[] adjust37Buf) {
  		OutputBufferMaker.adjust37Buf = adjust37Buf;
  	}

  	/**
  	 * EarTemperatureMachine builds seven buffers and BloodSugarMachine three; any other measure
  	 * type builds none and leaves the static buffers as they were.
  	 */
  	private void setAllOutputBuf(){

  		AudioUtils.printInfo(TAG, "measure type changed and make new cmd buffer: " + measureType);

  		if (measureType.equals("EarTemperatureMachine")) {
  			setQueryIdBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_QUERY)));
  			setStartMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_START)));
  			setBlackbodyMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_BLACKBODY)));
  			setAdjustStartBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_START)));
  			setAdjustEnvtmpBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_ENVTEM)));
  			setAdjust25Buf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_25)));
  			setAdjust37Buf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_ADJUST_37)));
  		} else if (measureType.equals("BloodSugarMachine")) {
  			setQueryIdBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_QUERY)));
  			setStartMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_START)));
  			setRepeatMeasureBuf(setOutputBuf(AudioConstants.CMD_MAP.get(measureType).get(AudioConstants.COMMUNICATE_TYPE_REPEAT)));
  		}
  	}
}
