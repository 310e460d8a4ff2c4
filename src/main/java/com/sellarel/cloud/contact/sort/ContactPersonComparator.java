package com.sellarel.cloud.contact.sort;

import com.sellarel.framework.util.LetterUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.Comparator;
import java.util.Locale;

/**
 * <p>
 * 用拼音进行排序
 * <p>
 */

public class ContactPersonComparator<T> implements Comparator<T> {

	@Override
	public int compare(T lhs, T rhs) {

		// Any non-ContactPerson argument compares as smaller.
		if (!(lhs instanceof ContactPerson) || !(rhs instanceof ContactPerson)) {
			return -1;
		}

		ContactPerson c1 = (ContactPerson) lhs;
		ContactPerson c2 = (ContactPerson) rhs;

		try {
			String _c_1 = c1.getDisplayName();
			String _c_2 = c2.getDisplayName();

			// Names are compared by their lowercased pinyin, not by the raw characters.
			String name1 = LetterUtil.getPingYin(_c_1).toLowerCase(Locale.CHINA);
			String name2 = LetterUtil.getPingYin(_c_2).toLowerCase(Locale.CHINA);

			int firstlen = name1.length();
			int anotherlen = name2.length();
			int length = 0;
			if (firstlen > anotherlen) {
				length = firstlen;
			} else {
				length = anotherlen;
			}

			if (length == 0) {
				return 0;
			}
			// 空名字排在前面
			if (firstlen == 0) {
				return -1;
			}
			if (anotherlen == 0) {
				return 1;
			}

			// The prefix checks below return before i can pass the end of the shorter name.
			for (int i = 0; i < length; i++) {
				char first = name1.charAt(i);
				char str = name2.charAt(i);
				int cc = sort(first, str);
				if (cc != 0) {
					return cc;
				}
				// 较短的名字是较长名字的前缀时排在前面
				if (i + 1 >= name1.length() && i + 1 < name2.length()) {
					return -1;
				}
				if (i + 1 >= name2.length() && i + 1 < name1.length()) {
					return 1;
				}
			}

			// Equal pinyin falls back to id order, so two contacts never compare as 0. Equal ids
			// give -1.
			if (c1.getId().intValue() > c2.getId().intValue()) {
				return 1;
			} else {
				return -1;
			}
		} catch (Exception e) {
			// Any failure, such as a null name or id, yields -1.
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 比较大小
	 * 
	 * @param first
	 * @param str
	 * @return
	 */
	private int sort(char first, char str) {
		// Lowercase letters a-z (97-122) sort before every other character. Two non-letters are
		// compared by character code.
		if (isEnChar(first)) {
			if (isEnChar(str)) {
				return compareChar(first, str);
			}
			return -1;
		} else if (isEnChar(str)) {
			return 1;
		}
		return compareChar(first, str);
	}

	/**
	 * 判断该字符是否是英文字符
	 * 
	 * @param ch
	 * @return
	 */
	public boolean isEnChar(int ch) {
		if (ch > 96 && ch < 123) {
			return true;
		}
		return false;
	}

	/**
	 * 判断char的大小
	 * 
	 * @param first
	 * @param str
	 * @return
	 */
	public int compareChar(int first, int str) {
		if (first > str) {
			return 1;
		}
		if (first < str) {
			return -1;
		}
		return 0;
	}
}
