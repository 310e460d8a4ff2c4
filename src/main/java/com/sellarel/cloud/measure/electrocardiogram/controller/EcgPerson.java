/*
 * Holds one patient's demographics and identifier strings through a lazily created shared instance
 * and packs them into fixed-size byte arrays.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import java.io.UnsupportedEncodingException;

public class EcgPerson {

	public static final int ID = 1;// 居民身份证号(6-20字符)
	public static final int HOSPITAL_ID = 2;// 医院病历号(6-20字符)
	public static final int BED_ID = 3;// 床号(6-20字符)
	public static final int NATION_ID = 4;// 国家标准号(6-20字符)
	public static final int WELFARE_ID = 5;// 社保号(6-20字符)
	public static final int BAR_ID = 6;// 条形码号(6-20字符)

	public String name = null;// 姓名
	public byte sex = 1;// 性别(0:女,1:男)
	public byte age = 35;// 年龄(0-255)岁
	/**
	 * 182 does not fit a signed byte and is stored as -74, which reads back as 182 only when
	 * treated as unsigned.
	 */
	public byte height = (byte) 182;// 身高(0-255)cm
	public byte weight = 83;// 体重(1-255)kg
	public byte nation = 0;// 民族(0-255)
	public byte pacer = 0;// 起搏器(0:无,1有)
	public String id = null;
	public String his_id = null;
	public String bed_id = null;
	public String nation_id = null;
	public String welfare_id = null;

	private static EcgPerson person = null;

	/**
	 * Created on the first call and reused afterwards, so the public fields set by one caller are
	 * seen by every other caller.
	 */
	public static EcgPerson getInstance() {
		if (person == null)
			person = new EcgPerson();
		return person;
	}

	/**
	 * The layout is 26 bytes: bytes 0 to 5 hold sex, age, height, weight, nation and pacer, and
	 * bytes 6 to 25 hold the UTF-8 name cut to 20 bytes with zeros after it. For example, a name
	 * of three 3-byte characters fills bytes 6 to 14.
	 */
	public byte[] getPersonBaseData() {
		byte[] b = new byte[26];

		b[0] = sex;
		b[1] = age;
		b[2] = height;
		b[3] = weight;
		b[4] = nation;
		b[5] = pacer;
		try {
			byte[] temp = name.getBytes("UTF-8");
			System.arraycopy(temp, 0, b, 6, Math.min(temp.length, 20));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns 21 bytes, with the type code in byte 0 and the value in bytes 1 to 20 using the
	 * platform default charset, zero-padded. It returns null when the type has no case or the
	 * field is null. For example, HOSPITAL_ID with "AB123456" gives b[0]=2 and bytes 1 to 8
	 * filled.
	 */
	public byte[] getInfo(int type) {
		byte[] b = null;
		String value = null;

		switch (type) {

		case ID:// 居民身份证号(6-20字符)
			value = id;
			break;
		case HOSPITAL_ID:// 医院病历号(6-20字符)
			value = his_id;
			break;
		case BED_ID:// 床号(6-20字符)
			value = bed_id;
			break;
		case NATION_ID:// 国家标准号(6-20字符)
			value = nation_id;
			break;
		case WELFARE_ID:// 社保号(6-20字符)
			value = welfare_id;
			break;
		default:
			break;

		}
		if (value != null) {
			b = new byte[21];
			b[0] = (byte) type;
			byte[] nameData = value.getBytes();
			System.arraycopy(nameData, 0, b, 1, Math.min(nameData.length, 20));
		}
		return b;
	}

}
