/*
 * Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting, not served by any registry): the
 * slices' values and colours, with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    final List<Entry> mEntries;

    final String mLabel;

    List<Integer> mColors = new ArrayList<Integer>();

    boolean mDrawValues = true;

    public PieDataSet(List<Entry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }
}
