package com.sellarel.framework.mvp;

/**
 * MVP 的视图（界面）。
 */
public interface BaseView {
}
