package com.dalravik.communicate;

/**
 * The side of an audio-jack session that sends commands.
 */
public interface CommunicateInterface {
	void setCommunicateType(int communicateType);

	void configure(boolean needFFTResult, boolean isRealDataRecived, boolean isDataRecordEnable);
}
