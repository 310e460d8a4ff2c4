package com.dalravik.common;

import com.sellarel.mcloud.acl.decode.audio.Parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the audio-jack session, given by the device's communicater as text: 测量类型 (the
 * device, a key of AudioConstants.CMD_MAP), 显示所有结果, 调试, 保存波形到文件, 保存结果到数据库,
 * 保存结果到文件 ("true"/"false").
 */
public class AudioConfigurations {
	private static Map<String, String> mConfig = new HashMap<String, String>();

	public static void configure(Map<String, String> config) {
		mConfig = new HashMap<String, String>(config);
	}

	public static String getMeasureType() {
		String type = mConfig.get("测量类型");
		return type == null ? AudioConstants.MEASURE_TYPE_ETM : type;
	}

	public static boolean isShowAllResults() {
		return Boolean.parseBoolean(mConfig.get("显示所有结果"));
	}

	public static boolean isDebug() {
		return Boolean.parseBoolean(mConfig.get("调试"));
	}

	public static boolean isRecordWavesToSD() {
		return Boolean.parseBoolean(mConfig.get("保存波形到文件"));
	}

	public static boolean isRecordResultsToDB() {
		return Boolean.parseBoolean(mConfig.get("保存结果到数据库"));
	}

	public static boolean isRecordResultsToSD() {
		return Boolean.parseBoolean(mConfig.get("保存结果到文件"));
	}

	public static int getFirstSmoothWindowWidth() {
		return Parameter.firstSmoothWindowWidth;
	}
}
