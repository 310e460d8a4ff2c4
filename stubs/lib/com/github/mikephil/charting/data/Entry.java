/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, not served by any registry): one value and
 * the index of its label, with only the members this app calls.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mVal;

    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
