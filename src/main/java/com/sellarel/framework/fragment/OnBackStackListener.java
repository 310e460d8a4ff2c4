/*
 * Callback for a screen that returns to the front after a back stack change.
 */
package com.sellarel.framework.fragment;

/**
 * 回退栈变化后回到前台的界面收到此回调。
 */
public interface OnBackStackListener {

	void onBackStackEvent();
}
