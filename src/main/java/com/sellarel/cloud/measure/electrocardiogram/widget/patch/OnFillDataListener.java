/*
 * Callback pair: one method supplies a float array for a given maximum length, and the other
 * reports success and a length.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget.patch;

public interface OnFillDataListener {
    float[] applyData(int maxLength);

    void loadResult(boolean success, int length);
}
