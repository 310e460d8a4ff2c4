/*
 * Plain EventBus message whose public code field the sender sets directly.
 */
package com.sellarel.profile.event;

/**
 * 结束引导：code为1时引导界面关闭。
 */
public class FinishEvent {

	public int code;
}
