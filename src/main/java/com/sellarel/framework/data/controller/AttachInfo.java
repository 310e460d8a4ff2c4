/*
 * Holds a controller's nesting depth, device label and controller class name.
 */
package com.sellarel.framework.data.controller;

final class AttachInfo {

	// AbstractController层级
	int nestCount;

	// 设备标签
	String categoryLabel;
	// 设备Controller类名
	String clazzName;

}
