/*
 * Turns one AudioDecodeResult into an AnalyzedPackage. It finds the frame start after a preamble
 * of 0xaa values ended by 0xab, then reads the bytes after it according to the result type and the
 * frame's first byte. It fills function, status, info and result, and records whether a reply was
 * seen. Every method is synchronized on the instance, so getAssertResult reports the outcome of
 * the last completed analyze call.
 */
package com.sellarel.mcloud.acl.decode.audio;

import com.sellarel.mcloud.acl.common.audio.AnalyzedPackage;
import com.sellarel.mcloud.acl.common.audio.StatusTable;

import java.util.ArrayList;
import java.util.List;

public class AudioResultAnalyzer {

	/**
	 * Reset to false at the start of each analyze; only type 22 (any first byte) and type 1 with
	 * first byte 9 set it to true.
	 */
	private boolean assertResult = false;

	public synchronized boolean getAssertResult() {
		return assertResult;
	}

	/**
	 * 配置解码translator转化到string
	 * 
	 * */
	public synchronized AnalyzedPackage analyze(AudioDecodeResult adr) {

		int type = adr.type;
		// Works on a copy so the caller's list is not shared with the analysis.
		List<Short> decimalResultList = new ArrayList<Short>();
		decimalResultList.addAll(adr.decimalResultList);

		AnalyzedPackage ap = new AnalyzedPackage();
		ap.type = type;

		int startOfFrame = findStartofFrame(decimalResultList);
		String result = null;
		assertResult = false; // notice some command's response won't come back
		// with result.
		if (startOfFrame != -1) {

			// Each branch reads bytes at fixed offsets from startOfFrame: offset 0 selects the
			// frame kind, offset 1 holds function in its low nibble, and offset 2 holds status
			// (high nibble) and error code (low nibble).
			switch (type) {

			case 0:// bad pulse arise
				result = "多包:" + convertListToHexStringWithSpace(decimalResultList);
				ap.result = result;
				break;
			case -1:
				result = "错误:" + convertListToHexStringWithSpace(decimalResultList);
				ap.result = result;
				break;
			case 22:

				short function = (short) (decimalResultList.get(startOfFrame + 1) & 0x0f);
				short status = (short) (decimalResultList.get(startOfFrame + 2) & 0xf0);
				short errorCode = (short) (decimalResultList.get(startOfFrame + 2) & 0x0f);

				// Only frame kinds 5, 7 and 8 carry a value; other kinds leave the package without
				// function, status or info.
				if (decimalResultList.get(startOfFrame) == 5
						|| decimalResultList.get(startOfFrame) == 7
						|| decimalResultList.get(startOfFrame) == 8) {

					ap.function = function;
					ap.status = status;

					ap.info = StatusTable.query(errorCode, status);

					short resultOne = decimalResultList.get(startOfFrame + 4);// high
					// bite
					short resultTwo = decimalResultList.get(startOfFrame + 5);// lower
					// bite

					switch (errorCode) {
					case 4:
						// The low byte counts hundredths, so 36 and 50 give 36.5.
						ap.result = String.valueOf((float) (resultTwo * 0.01) + resultOne);
						break;
					case 5:

						// Both bytes at 0xff or both at 0x00 are reported as out-of-range readings
						// instead of a number.
						if (resultOne == (short) 0xff && resultTwo == (short) 0xff) {
							result = "\n\t";
							result = result + "血糖值过高";
						} else if (resultOne == (short) 0x00 && resultTwo == (short) 0x00) {
							result = "\n\t";
							result = result + "血糖值过低";
						} else {
							// For example, 2 and 38 give (512 + 38) * 0.01 = 5.5 mmol/L; this text
							// goes into info, not ap.result.
							float resultFloat = (float) ((float) (256 * resultOne + resultTwo) * 0.01);
							result = "\n\t";
							result = result + "血糖:" + String.valueOf(resultFloat) + "mmol/L";

							if (decimalResultList.get(startOfFrame) == 7
									|| decimalResultList.get(startOfFrame) == 8) {

								// Kinds 7 and 8 add a voltage from the next two bytes, for example
								// 1 and 44 give 300 * 0.1 = 30.0 mV.
								short resultThree = decimalResultList.get(startOfFrame + 6);// high
								// bite
								short resultFour = decimalResultList.get(startOfFrame + 7);// lower
								// bite

								float resultFloatTwo = (float) ((float) (256 * resultThree + resultFour) * 0.1);
								result += "  电压:" + resultFloatTwo + "mV";

								if (decimalResultList.get(startOfFrame) == 8) {

									// Only kind 8 adds a single-byte temperature after the
									// voltage.
									short resultFive = decimalResultList.get(startOfFrame + 8);
									result += "  温度:" + resultFive + "℃";
								}
							}
						}

						break;
					default:
						break;
					}

				} else {
					result = null;
				}

				assertResult = true;
				break;

			case 1:// result for get
				function = (short) (decimalResultList.get(startOfFrame + 1) & 0x0f);
				status = (short) (decimalResultList.get(startOfFrame + 2) & 0xf0);
				errorCode = (short) (decimalResultList.get(startOfFrame + 2) & 0x0f);

				if (decimalResultList.get(startOfFrame) == 9) {
					ap.function = function;
					ap.status = status;

					ap.info = StatusTable.query(errorCode, status);

					List<Short> ids = new ArrayList<Short>();
					// The values from offset 4 up to the last two entries of the list are treated
					// as the ID bytes.
					ids.addAll(decimalResultList.subList(startOfFrame + 4, decimalResultList.size() - 2));

					switch (errorCode) {
					case 5:
						result = "\n\t血糖: " + convertListToHexStringWithSpace(ids) + ": " + translateDeviceId(ids);
						ap.result = "血糖:" + convertListToHexStringWithSpace(ids);
						break;

					case 4:

						result = "\n\t耳温: " + convertListToHexStringWithSpace(ids) + ": " + translateDeviceId(ids);
						ap.result = "耳温:" + convertListToHexStringWithSpace(ids);
						break;

					default:
						break;
					}

					assertResult = true;
				} else {
					result = null;
				}

				break;

			case 21:
				function = (short) (decimalResultList.get(startOfFrame + 1) & 0x0f);
				status = (short) (decimalResultList.get(startOfFrame + 2) & 0xf0);
				errorCode = (short) (decimalResultList.get(startOfFrame + 2) & 0x0f);

				// Kind 3 carries status only, so no result text is produced.
				if (decimalResultList.get(startOfFrame) == 3) {
					ap.function = function;
					ap.status = status;
					ap.info = StatusTable.query(errorCode, status);
				} else {
					result = null;
				}

				break;

			case 255:

				if (decimalResultList.get(startOfFrame) == 1) {// echo.

					result = "回音:" + convertListToHexStringWithSpace(decimalResultList);

				} else {
					result = null;
				}

				break;

			default:
				result = null;
			}

		} else {
			result = null;
		}

		if (result != null) {
			// Whatever readable text a branch built is appended after the status table text in
			// info.
			ap.info += result;
		}

		return ap;

	}

	/**
	 * 
	 * 获取结果帧帧头索引
	 * 
	 * */
	private synchronized int findStartofFrame(List<Short> decimalResultList) {

		// Counts consecutive 0xaa values; a run of at least seven followed by 0xab ends the
		// search, and the index after the 0xab is returned, for example seven 0xaa then 0xab gives
		// 8. Any other value resets the run, and null or empty input gives -1.
		int index = -1;
		int conCount = 0;
		int length = 0;

		if (decimalResultList != null) {
			length = decimalResultList.size();
		}

		for (int i = 0; i < length; i++) {

			if (decimalResultList.get(i) == (short) 0xaa) {
				conCount++;
			} else if (conCount >= 7) {
				if (decimalResultList.get(i) == (short) 0xab) {
					index = i + 1;
					break;
				} else {
					conCount = 0;
				}
			} else {
				conCount = 0;
			}

		}

		return index;
	}

	/**
	 * Prefixes the hex dump with a label chosen by type; types without a label, including 0, get
	 * the bare dump.
	 */
	public synchronized String resultListToString(AudioDecodeResult adr) {

		int type = adr.type;
		List<Short> decimalResultList = adr.decimalResultList;

		String result = "";

		switch (type) {

		case -1:
			result = "错误:";
			break;
		case 1:
			result = "状态与ID:";
			break;
		case 21:
			result = "状态:";
			break;
		case 22:
			result = "状态与结果:";
			break;
		case 255:
			result = "回音:";
			break;
		default:
			result = "";
			break;
		}

		result = result + convertListToHexStringWithSpace(decimalResultList);

		return result;

	}

	private synchronized String convertListToHexStringWithSpace(List<Short> decimalResultList) {

		String result = "";

		if (decimalResultList != null) {
			for (int i = 0; i < decimalResultList.size(); i++) {

				// ORing with 0xffffff00 forces eight hex digits, so the last two are always
				// present, for example 5 becomes ffffff05 and then 05.
				String tempResult = Integer.toHexString((decimalResultList.get(i) & 0x000000ff) | 0xffffff00)
						.substring(6);
				tempResult += " ";
				result += tempResult;

			}
			return result;
		}

		return result;

	}

	/**
	 * Builds a readable ID only from exactly six values: year after a 20 prefix, then month, day
	 * and batch, then a serial of 256 * ids[4] + ids[5] (1 and 44 give 300); otherwise returns an
	 * empty string.
	 */
	private String translateDeviceId(List<Short> ids) {

		String idsString = "";

		if (ids != null && ids.size() == 6) {

			idsString += "20";// year
			idsString += ids.get(0);
			idsString += "年";

			idsString += ids.get(1);// month
			idsString += "月";

			idsString += ids.get(2);// day
			idsString += "日";

			idsString += ids.get(3);// version
			idsString += "批";

			int temp = 256 * (int) ids.get(4) + (int) ids.get(5);
			idsString += temp;// NO.
		}

		return idsString;
	}
}
