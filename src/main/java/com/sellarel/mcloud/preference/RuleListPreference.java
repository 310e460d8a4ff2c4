/*
 * A process-wide singleton that reads the rule text stored under "rule_list" through
 * AbstractPreferenceWrapper.
 */
package com.sellarel.mcloud.preference;

import android.content.Context;

/**
 * 测量判定规则（JSON 文本，按测量类型分组）。
 */
public class RuleListPreference extends AbstractPreferenceWrapper {

	private static final String KEY_RULE_LIST = "rule_list";

	private static RuleListPreference instance;

	private final Context context;

	private RuleListPreference(Context context) {
		// The application context keeps the singleton from holding an Activity. Because
		// setupContext() returns this same object every time, the wrapper opens the file only
		// once.
		this.context = context.getApplicationContext();
	}

	public static synchronized RuleListPreference getInstance(Context context) {
		if (instance == null)
			instance = new RuleListPreference(context);
		return instance;
	}

	@Override
	protected Context setupContext() {
		return context;
	}

	@Override
	protected String setupPreferenceName() {
		return "com.sellarel.mcloud.rule";
	}

	public String getRuleList() {
		// Gives "" when the key is absent or holds a non-String value.
		return getFromPreferences(KEY_RULE_LIST, "");
	}
}
