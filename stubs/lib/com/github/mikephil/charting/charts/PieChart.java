/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served by any registry): draws the
 * slices of its data from the top clockwise, with an optional hole, slice labels, values, legend and
 * description, with only the members this app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

public class PieChart extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Legend mLegend = new Legend();

    private PieData mData;

    private boolean mDrawHole = true;

    private boolean mDrawSliceText = true;

    private boolean mUsePercentValues;

    private String mDescription;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        // Unlike MPAndroidChart, where this switches the chart's touch gestures (rotating,
        // highlighting slices) on or off, this stub only sets whether the view is clickable.
        setClickable(enabled);
    }

    /** No slice is ever drawn highlighted, so there is nothing to set or clear. */
    public void highlightValues(Object[] highs) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        List<Entry> entries = mData.getEntries();
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = mData.getValueTextSize() * density;
        float legendHeight = mLegend.isEnabled() ? textSize * 2 : 0;
        float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f * 0.9f;
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legendHeight) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        float angle = 270;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = entry.getVal() / total * 360;
            mPaint.setColor(mData.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            double middle = Math.toRadians(angle + sweep / 2);
            float tx = cx + (float) Math.cos(middle) * radius * 0.7f;
            float ty = cy + (float) Math.sin(middle) * radius * 0.7f;
            mPaint.setColor(mData.getValueTextColor());
            if (mData.isDrawValues()) {
                canvas.drawText(mData.getValueFormatter().getFormattedValue(mUsePercentValues ? entry.getVal() / total * 100 : entry.getVal()), tx, ty, mPaint);
            }
            if (mDrawSliceText) {
                canvas.drawText(mData.getXVals().get(entry.getXIndex()), tx, ty + textSize, mPaint);
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        float x = 0;
        for (int i = 0; mLegend.isEnabled() && i < entries.size(); i++) {
            mPaint.setColor(mData.getColor(i));
            canvas.drawRect(x, getHeight() - textSize, x + textSize * 0.8f, getHeight() - textSize * 0.2f, mPaint);
            mPaint.setColor(Color.DKGRAY);
            String label = mData.getXVals().get(entries.get(i).getXIndex());
            canvas.drawText(label, x + textSize, getHeight() - textSize * 0.2f, mPaint);
            x += textSize * 2 + mPaint.measureText(label);
        }
        if (mDescription != null) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth(), getHeight() - legendHeight - textSize, mPaint);
        }
    }
}
