/*
 * Maps a device type code and a status byte to a user-facing Chinese message. Type 0x04 and type
 * 0x05 each have their own switch, and any status not listed gets a generic retry message.
 */
package com.dalravik.common;

public class StatusTable {

	/**
	 * Shared by all callers and overwritten by each query, so a type code other than 0x04 or 0x05
	 * returns the text left by the previous call, or an empty string before any call.
	 */
	private static String message = "";

	public static String query(short typeCode, short err) {
		if (typeCode == 0x04) {
			switch (err) {
			case 0x00:
				message = "终端正常";
				break;
			// 0x10 and 0x20 share one message, as do 0x30 and 0x40, and 0x90 and 0xA0 below.
			case 0x20:
			case 0x10:
				message = "测量结果异常，请使用正确姿势测量";
				break;
			case 0x40:
			case 0x30:
				message = "环境温度异常，请在10℃~40℃温度下测量";
				break;
			case 0x50:
				message = "电池电量不足，请更换电池";
				break;
			case 0x90:
			case 0xA0:
				message = "设备异常，请重启耳温计后重试";
				break;
			default:
				message = "出现未知错误，请退出后重试";
			}
		} else if (typeCode == 0x05) {
			// Type 0x05 has one message per status step; 0xB0 is not listed and falls to the
			// default.
			switch (err) {
			case 0x00:
				message = "终端正常";
				break;
			case 0x10:
				message = "终端正常,请插入试片";
				break;
			case 0x20:
				message = "终端正常，请采血并注入试片";
				break;
			case 0x30:
				message = "终端正常，测量中";
				break;
			case 0x40:
				message = "终端正常，测量完成，环境温度位于1℃~9℃，结果仅供参考";
				break;
			case 0x50:
				message = "终端正常，终端正常，测量完成，请拔除试片";
				break;
			case 0x60:
				message = "终端正常，环境温度高于40℃，测量终止";
				break;
			case 0x70:
				message = "终端正常，环境温度低于1℃，测量终止";
				break;
			case 0x80:
				message = "终端正常，测量故障，使用者移除试片，测量终止";
				break;
			case 0x90:
				message = "终端正常，测量故障，试片已经使用过，测量终止，请更换试片";
				break;
			case 0xA0:
				message = "终端正常，测量故障，采血量不足，测量终止";
				break;
			case 0xC0:
				message = "终端故障，电池电量低，测量终止";
				break;
			case 0xD0:
				message = "终端故障，存取记忆体失败，测量终止";
				break;
			default:
				message = "出现未知错误，请退出后重试";
			}
		}
		return message;
	}

}
