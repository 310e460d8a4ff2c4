/*
 * Single-choice variant of CheckBoxProfile that only changes the default showType.
 */
package com.sellarel.profile.base;

/**
 * 单选的枚举题（showtype 4100），"_manage"问卷中为方案选择。
 */
public class EnumProfile extends CheckBoxProfile {

	private static final long serialVersionUID = 1L;

	public EnumProfile() {
		showType = 4100;
	}
}
