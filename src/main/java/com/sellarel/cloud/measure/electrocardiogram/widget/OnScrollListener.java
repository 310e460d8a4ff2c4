/*
 * Callback a scrolling view uses to report a scroll change, passing itself and four int position
 * values.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

/**
 * 滚动回调
 */
public interface OnScrollListener {

    void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt);

}
