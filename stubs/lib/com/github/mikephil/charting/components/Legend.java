/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served by any registry): whether the
 * chart draws its legend.
 */
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
