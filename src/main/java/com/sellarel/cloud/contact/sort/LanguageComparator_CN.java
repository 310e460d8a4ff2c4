/*
 * Orders contacts by display name in pinyin order. At each differing character it compares the
 * first pinyin readings, so 李 (li) sorts before 张 (zhang). If either character has no reading, the
 * raw char codes decide, and characters with the same reading are passed over. When no position
 * decides, the shorter name comes first.
 */
package com.sellarel.cloud.contact.sort;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * <p>
 * 中文排序
 * <p>
 */
public class LanguageComparator_CN implements Comparator<ContactPerson> {

	@Override
	public int compare(ContactPerson person1, ContactPerson person2) {
		String name1 = person1.getDisplayName();
		String name2 = person2.getDisplayName();
		for (int i = 0; i < name1.length() && i < name2.length(); i++) {
			char word1 = name1.charAt(i);
			char word2 = name2.charAt(i);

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
		return name1.length() - name2.length();
	}

	private String pinyin(char word) {
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(word);

		// 非汉字情况
		if (pinyins == null) {
			return null;
		}

		// For a character with several readings, only the first is used.
		return pinyins[0];
	}
}
