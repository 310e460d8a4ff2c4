/*
 * Stand-in for MPAndroidChart's PercentFormatter (com.github.mikephil.charting, not served by any registry):
 * writes a slice's value as a percentage.
 */
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
