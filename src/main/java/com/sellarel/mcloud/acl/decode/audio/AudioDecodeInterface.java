/*
 * Declares a decoder contract: decode audio from a file or from a slice of a short sample buffer,
 * with or without returned results, plus reset and stop controls for the decoder's run.
 */
package com.sellarel.mcloud.acl.decode.audio;

import java.io.File;
import java.util.List;

/**
 * 音频解码接口
 * 
 * */
public interface AudioDecodeInterface {

	/**
	 * 
	 * 从文件解码
	 * 
	 * */
	public void doDecode(File tf);

	/**
	 * 
	 * 从buffer解码，不需要结果则可以调用
	 * {@link #doDecodeWithoutDirectResult(short[], int, int, int)
	 * doDecodeWithoutDirectResult}
	 * 
	 * */
	public List<AudioDecodeResult> doDecode(short[] buffers, int startIndex, int frameSize, int length);

	void doDecodeWithoutDirectResult(short[] buffer, int startIndex, int frameSize, int i);

	/**
	 * File overload that returns the decoded results, with a debug flag.
	 */
	public List<AudioDecodeResult> doDecode(File file, boolean debug);

	public void reset();

	public void stop();

}
