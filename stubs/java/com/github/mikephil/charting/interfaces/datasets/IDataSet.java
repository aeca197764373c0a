// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.interfaces.datasets).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Narrower than the library interface, which also adds, removes and finds entries by x.
 */
public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    int getColor();
    int getValueTextColor();
    void setValueTextColor(int color);
    float getValueTextSize();
    void setValueTextSize(float size);
    ValueFormatter getValueFormatter();
    void setValueFormatter(ValueFormatter f);
    boolean isDrawValuesEnabled();
    boolean isVisible();
    YAxis.AxisDependency getAxisDependency();
    float getFormSize();
    float getFormLineWidth();
    DashPathEffect getFormLineDashEffect();
    void calcMinMax();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
}
