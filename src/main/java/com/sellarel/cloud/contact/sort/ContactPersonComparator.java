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

		ContactPerson person1 = (ContactPerson) lhs;
		ContactPerson person2 = (ContactPerson) rhs;

		try {
			String displayName1 = person1.getDisplayName();
			String displayName2 = person2.getDisplayName();

			// Names are compared by their lowercased pinyin, not by the raw characters.
			String name1 = LetterUtil.getPingYin(displayName1).toLowerCase(Locale.CHINA);
			String name2 = LetterUtil.getPingYin(displayName2).toLowerCase(Locale.CHINA);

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
				char second = name2.charAt(i);
				int result = sort(first, second);
				if (result != 0) {
					return result;
				}
				// 较短的名字是较长名字的前缀时排在前面
				if (i + 1 >= name1.length() && i + 1 < name2.length()) {
					return -1;
				}
				if (i + 1 >= name2.length() && i + 1 < name1.length()) {
					return 1;
				}
			}

			// Equal pinyin falls back to id order, so two contacts compare as 0 only for the same id.
			// A contact without an id (not saved yet) sorts first.
			int id1 = person1.getId() == null ? Integer.MIN_VALUE : person1.getId().intValue();
			int id2 = person2.getId() == null ? Integer.MIN_VALUE : person2.getId().intValue();
			return compareChar(id1, id2);
		} catch (Exception e) {
			// Any other failure yields -1.
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 比较大小
	 * 
	 * @param first
	 * @param second
	 * @return
	 */
	private int sort(char first, char second) {
		// Lowercase letters a-z (97-122) sort before every other character. Two non-letters are
		// compared by character code.
		if (isEnChar(first)) {
			if (isEnChar(second)) {
				return compareChar(first, second);
			}
			return -1;
		} else if (isEnChar(second)) {
			return 1;
		}
		return compareChar(first, second);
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
	 * @param second
	 * @return
	 */
	public int compareChar(int first, int second) {
		if (first > second) {
			return 1;
		}
		if (first < second) {
			return -1;
		}
		return 0;
	}
}
