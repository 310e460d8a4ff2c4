/*
 * Two-value display state for a module on the home screen.
 */
package com.sellarel.framework.data.controller.module;

/**
 * 模块在首页是否显示。
 */
public enum ModuleStatus {
	DISPLAY, HIDDEN
}
