/*
 * Turns Chinese characters into toneless pinyin with pinyin4j, keeping other characters.
 */
package com.sellarel.framework.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class LetterUtil {

	/**
	 * 汉字转为不带声调的拼音，其他字符原样保留。
	 */
	public static String getPingYin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		// Null text gives an empty string.
		for (char c : (text == null ? "" : text).toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j returns null for characters that are not Chinese.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 不会发生：格式固定
			}
			// For characters with several readings the first one is used; e.g. 中 gives "zhong",
			// and "a中" gives "azhong" with no separator.
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
