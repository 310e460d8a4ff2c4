/*
 * Holds one decoded result as an integer type code plus the list of decoded values;
 * AudioResultAnalyzer reads both to build its report.
 */
package com.dalravik.decode;

import java.util.ArrayList;
import java.util.List;

public class AudioDecodeResult {

	/** 解码类型 */
	public int type;

	/** 解码数据 */
	public List<Short> decimalResultList;

	public AudioDecodeResult() {
		super();
		this.type = 0;
		this.decimalResultList = new ArrayList<Short>();
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show through this
	 * object.
	 */
	public AudioDecodeResult(int type, List<Short> decimalResultList) {
		super();
		this.type = type;
		this.decimalResultList = decimalResultList;
	}

}
