/*
 * Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting, not served by any registry): the labels
 * and the data set of a pie, and how its values are written, with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.List;

public class PieData {

    private final List<String> mXVals;

    private final PieDataSet mDataSet;

    private PercentFormatter mFormatter = new PercentFormatter();

    private float mValueTextSize = 13;

    private int mValueTextColor = Color.BLACK;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        mXVals = xVals;
        mDataSet = dataSet;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<Entry> getEntries() {
        return mDataSet.mEntries;
    }

    public int getColor(int index) {
        return mDataSet.mColors.isEmpty() ? Color.GRAY : mDataSet.mColors.get(index % mDataSet.mColors.size());
    }

    public boolean isDrawValues() {
        return mDataSet.mDrawValues;
    }

    public PercentFormatter getValueFormatter() {
        return mFormatter;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        mFormatter = formatter;
    }

    /** In dp. */
    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }
}
