/*
 * Callback through which a chart asks for a float slice of data by start index, length and second
 * or minute granularity; PER_LENGTH is a shared constant of 180.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

public interface DataChangeListener {
    /* 一个绘制小格子代表多少个小方格 */
    int PER_LENGTH = 180;

    enum DataType{
        TYPE_SECOND,
        TYPE_MINUTE
    }
    @Deprecated
    void currentData(int position, float data);

    float[] applyData(int index, int length, DataType type);
}
