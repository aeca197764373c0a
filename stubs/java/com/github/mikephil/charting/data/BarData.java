// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.data): bar data; bar width in x units.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData(List<IBarDataSet> dataSets) { super(dataSets); }

    public BarData(IBarDataSet... dataSets) { super(Arrays.asList(dataSets)); }

    public float getBarWidth() { return barWidth; }

    public void setBarWidth(float w) { barWidth = w; }
}
