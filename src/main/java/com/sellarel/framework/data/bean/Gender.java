/*
 * Returns the male or female label for the default locale: the Chinese one when the locale is
 * exactly Chinese or Chinese-China, and the English word otherwise.
 */
package com.sellarel.framework.data.bean;

import android.text.TextUtils;

import java.util.Locale;

public class Gender {
	
	public final static String MALE_EN="Male";				
	public final static String FEMALE_EN="Female";	
	
	public final static String FEMALE="女";			
	public final static String MALE="男";			
	
	public static String getMaleLocale() {
		// The match is on the full locale string, so zh_CN and zh qualify while zh_TW falls
		// through to English.
		if (TextUtils.equals(Locale.CHINA.toString(),
				Locale.getDefault().toString())
				|| TextUtils.equals(Locale.CHINESE.toString(),
						Locale.getDefault().toString())) {
			return MALE;
		} else {
			return MALE_EN;
		}
	}
	
	public static String getFemaleLocale() {
		if (TextUtils.equals(Locale.CHINA.toString(),
				Locale.getDefault().toString())
				|| TextUtils.equals(Locale.CHINESE.toString(),
						Locale.getDefault().toString())) {
			return FEMALE;
		} else {
			return FEMALE_EN;
		}
	}
}
