package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

/**
 * @desc 滑动结果回调接口
 */

public interface ISlidResultListener {
    /**
     * 滑动行为完成时回调
     *
     * @param flag true 表示完成
     */
    void onComplete(boolean flag);
}
