/*
 * Visibility condition that Profile.isShown checks, with the target question found through
 * ObtainProfileListener.
 */
package com.sellarel.profile.base;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 显示条件：题key的答案（复选时其中之一）为value时满足。
 */
public class ProfileRule implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 按key找到同一问卷中的题 */
	public interface ObtainProfileListener {
		Profile obtain(String key);
	}

	private final String key;
	private final String value;

	public ProfileRule(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public boolean isMatch(ObtainProfileListener listener) {
		Profile profile = listener == null ? null : listener.obtain(key);
		// The answer is split on commas, so an answer of "2,5" matches a rule value of "5" but
		// "25" does not; a null listener, an unknown key or a null answer never matches.
		return profile != null && profile.getProfileValue() != null
				&& Arrays.asList(profile.getProfileValue().split(",")).contains(value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
