// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.interfaces.datasets).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * Lacks the library's line mode, cubic intensity and stepped-line getters.
 */
public interface ILineDataSet extends IDataSet<Entry> {
    float getLineWidth();
    DashPathEffect getDashPathEffect();
    float getCircleRadius();
    float getCircleHoleRadius();
    int getCircleColor();
    int getCircleHoleColor();
    boolean isDrawCirclesEnabled();
    boolean isDrawCircleHoleEnabled();
    boolean isDrawFilledEnabled();
    Drawable getFillDrawable();
    int getFillColor();
    int getFillAlpha();
    IFillFormatter getFillFormatter();
}
