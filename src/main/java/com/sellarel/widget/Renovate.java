/*
 * Contract for views that refresh a given title TextView.
 */
package com.sellarel.widget;

import android.widget.TextView;

/**
 *
 * 共用刷新数据接口
 */
public interface Renovate {

    public void updateTitle(TextView tv);
}
