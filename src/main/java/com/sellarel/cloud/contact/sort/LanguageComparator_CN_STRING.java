/*
 * Applies the same pinyin ordering as LanguageComparator_CN to plain strings. At each differing
 * character the first pinyin readings are compared, with char codes deciding when either character
 * has none, and equal readings move on to the next character. If no position decides, the shorter
 * string comes first, and equal strings give 0.
 */
package com.sellarel.cloud.contact.sort;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class LanguageComparator_CN_STRING implements Comparator<String> {

	@Override
	public int compare(String str1, String str2) {
		for (int i = 0; i < str1.length() && i < str2.length(); i++) {
			char word1 = str1.charAt(i);
			char word2 = str2.charAt(i);

			if (Character.isSupplementaryCodePoint(word1) || Character.isSupplementaryCodePoint(word2)) {
				i++;
			}

			if (word1 != word2) {
				if (Character.isSupplementaryCodePoint(word1) || Character.isSupplementaryCodePoint(word2)) {
					return word1 - word2;
				}

				String pinyin1 = pinyin(word1);
				String pinyin2 = pinyin(word2);

				if (pinyin1 == null || pinyin2 == null) {
					return word1 - word2;
				}

				if (!pinyin1.equals(pinyin2)) {
					return pinyin1.compareTo(pinyin2);
				}
			}
		}
		return str1.length() - str2.length();
	}

	private String pinyin(char word) {
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(word);

		// 非汉字情况
		if (pinyins == null) {
			return null;
		}

		return pinyins[0];
	}
}
