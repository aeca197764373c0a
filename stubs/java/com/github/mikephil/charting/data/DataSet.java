// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.data): the entries of one series and how they look.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private String label;
    /**
     * The library keeps a list of colours and getColor() returns its first; this stub keeps one.
     */
    private int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK;
    /**
     * The library starts the value text size at a plain 17f and converts only in the setter; this
     * stub converts the default as well.
     */
    private float valueTextSize = Utils.convertDpToPixel(17f), formSize = Float.NaN, formLineWidth = Float.NaN;
    private DashPathEffect formLineDashEffect;
    private ValueFormatter valueFormatter;
    private boolean drawValues = true, visible = true;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float xMin, xMax, yMin, yMax;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<>() : values;
        this.label = label;
        calcMinMax();
    }

    public List<T> getValues() { return mValues; }

    public void setValues(List<T> values) { mValues = values == null ? new ArrayList<>() : values; notifyDataSetChanged(); }

    public void notifyDataSetChanged() { calcMinMax(); }

    @Override
    public void calcMinMax() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T e : mValues) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    @Override public int getEntryCount() { return mValues.size(); }
    @Override public T getEntryForIndex(int i) { return mValues.get(i); }
    @Override public String getLabel() { return label; }
    public void setLabel(String l) { label = l; }
    @Override public int getColor() { return color; }
    public void setColor(int c) { color = c; }
    /** alpha: 0..255 */
    public void setColor(int c, int alpha) { color = Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)); }
    @Override public int getValueTextColor() { return valueTextColor; }
    @Override public void setValueTextColor(int c) { valueTextColor = c; }
    @Override public float getValueTextSize() { return valueTextSize; }
    /** In dp. */
    @Override public void setValueTextSize(float size) { valueTextSize = Utils.convertDpToPixel(size); }
    @Override public ValueFormatter getValueFormatter() { return valueFormatter == null ? new DefaultValueFormatter(1) : valueFormatter; }
    @Override public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawValues(boolean b) { drawValues = b; }
    @Override public boolean isVisible() { return visible; }
    public void setVisible(boolean b) { visible = b; }
    @Override public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public void setAxisDependency(YAxis.AxisDependency d) { axisDependency = d; }
    @Override public float getFormSize() { return formSize; }
    public void setFormSize(float dp) { formSize = dp; }
    @Override public float getFormLineWidth() { return formLineWidth; }
    public void setFormLineWidth(float dp) { formLineWidth = dp; }
    @Override public DashPathEffect getFormLineDashEffect() { return formLineDashEffect; }
    public void setFormLineDashEffect(DashPathEffect e) { formLineDashEffect = e; }
    @Override public float getXMin() { return xMin; }
    @Override public float getXMax() { return xMax; }
    @Override public float getYMin() { return yMin; }
    @Override public float getYMax() { return yMax; }
}
