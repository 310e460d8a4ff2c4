/*
 * Orders strings alphabetically ignoring case, so "Bob" and "bob" compare as equal.
 */
package com.sellarel.cloud.contact.sort;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {

	@Override
	public int compare(String object1, String object2) {

		// 英文情况，不区分大小写
		return object1.compareToIgnoreCase(object2);
	}
}
