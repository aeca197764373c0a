// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.components): range, labels, grid and limit lines of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mAxisValueFormatter;
    private int gridColor = Color.GRAY, axisLineColor = Color.GRAY, labelCount = 6;
    private float gridLineWidth = 1f, axisLineWidth = 1f, granularity = 1f, spaceMin, spaceMax;
    private boolean granularityEnabled, forceLabels, drawGridLines = true, drawAxisLine = true, drawLabels = true,
            centerAxisLabels, drawGridLinesBehindData = true, drawLimitLinesBehindData;
    protected final List<LimitLine> mLimitLines = new ArrayList<>();
    protected boolean mCustomAxisMin, mCustomAxisMax;
    public float[] mEntries = new float[0];
    public int mEntryCount, mDecimals;
    public float mAxisMaximum, mAxisMinimum, mAxisRange;

    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null || mAxisValueFormatter instanceof DefaultValueFormatter)
            mAxisValueFormatter = new DefaultValueFormatter(mDecimals);
        return mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }

    public String getFormattedLabel(int index) {
        return index < 0 || index >= mEntryCount ? "" : getValueFormatter().getAxisLabel(mEntries[index], this);
    }

    public int getGridColor() { return gridColor; }
    public void setGridColor(int c) { gridColor = c; }
    public float getGridLineWidth() { return gridLineWidth; }
    public void setGridLineWidth(float dp) { gridLineWidth = dp; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int c) { axisLineColor = c; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void setAxisLineWidth(float dp) { axisLineWidth = dp; }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = Math.max(2, Math.min(25, count)); forceLabels = false; }
    public void setLabelCount(int count, boolean force) { setLabelCount(count); forceLabels = force; }
    public boolean isForceLabelsEnabled() { return forceLabels; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float g) { granularity = g; granularityEnabled = true; }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean b) { granularityEnabled = b; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean b) { drawGridLines = b; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean b) { drawAxisLine = b; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean b) { drawLabels = b; }
    public boolean isCenterAxisLabelsEnabled() { return centerAxisLabels; }
    public void setCenterAxisLabels(boolean b) { centerAxisLabels = b; }
    public boolean isDrawGridLinesBehindDataEnabled() { return drawGridLinesBehindData; }
    public void setDrawGridLinesBehindData(boolean b) { drawGridLinesBehindData = b; }
    public boolean isDrawLimitLinesBehindDataEnabled() { return drawLimitLinesBehindData; }
    public void setDrawLimitLinesBehindData(boolean b) { drawLimitLinesBehindData = b; }
    public float getSpaceMin() { return spaceMin; }
    public void setSpaceMin(float s) { spaceMin = s; }
    public float getSpaceMax() { return spaceMax; }
    public void setSpaceMax(float s) { spaceMax = s; }

    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeLimitLine(LimitLine l) { mLimitLines.remove(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }

    public float getAxisMinimum() { return mAxisMinimum; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; mAxisRange = Math.abs(mAxisMaximum - min); }
    public void setAxisMaximum(float max) { mCustomAxisMax = true; mAxisMaximum = max; mAxisRange = Math.abs(max - mAxisMinimum); }
    public void resetAxisMinimum() { mCustomAxisMin = false; }
    public void resetAxisMaximum() { mCustomAxisMax = false; }
    public boolean isAxisMinCustom() { return mCustomAxisMin; }
    public boolean isAxisMaxCustom() { return mCustomAxisMax; }

    /** Sets the shown range from the data's range (custom ends win). */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - spaceMin, max = mCustomAxisMax ? mAxisMaximum : dataMax + spaceMax;
        // The library widens both ends by 1 whenever they meet; this stub keeps a custom maximum,
        // so with only a custom minimum of 5 and all data at 5 the range is 5..6 here but 4..6 in
        // the library.
        if (Math.abs(max - min) == 0f) {
            if (!mCustomAxisMax) max += 1f;
            if (!mCustomAxisMin || mCustomAxisMax) min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
