// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.data): a series drawn as a line with circles and an optional fill.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    /**
     * The library starts these at plain 2.5f, 8f and 4f without dp conversion; only its setters
     * convert.
     */
    private float lineWidth = Utils.convertDpToPixel(2.5f), circleRadius = Utils.convertDpToPixel(8f),
            circleHoleRadius = Utils.convertDpToPixel(4f);
    private int circleColor = Color.rgb(140, 234, 255), circleHoleColor = Color.WHITE, fillColor = Color.rgb(140, 234, 255), fillAlpha = 85;
    private boolean drawCircles = true, drawCircleHole = true, drawFilled;
    private DashPathEffect dash, highlightDash;
    private Drawable fillDrawable;
    /**
     * Null by default here; the library starts with a DefaultFillFormatter and falls back to a new
     * one when given null.
     */
    private IFillFormatter fillFormatter;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    @Override public float getLineWidth() { return lineWidth; }
    /** In dp, kept within 0.2..10. */
    public void setLineWidth(float dp) { lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, dp))); }
    @Override public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float dp) { if (dp >= 1f) circleRadius = Utils.convertDpToPixel(dp); }
    @Override public float getCircleHoleRadius() { return circleHoleRadius; }
    public void setCircleHoleRadius(float dp) { if (dp >= 0.5f) circleHoleRadius = Utils.convertDpToPixel(dp); }
    @Override public int getCircleColor() { return circleColor; }
    public void setCircleColor(int c) { circleColor = c; }
    @Override public int getCircleHoleColor() { return circleHoleColor; }
    public void setCircleHoleColor(int c) { circleHoleColor = c; }
    @Override public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircles(boolean b) { drawCircles = b; }
    @Override public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setDrawCircleHole(boolean b) { drawCircleHole = b; }
    @Override public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean b) { drawFilled = b; }
    @Override public DashPathEffect getDashPathEffect() { return dash; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void disableDashedLine() { dash = null; }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getDashPathEffectHighlight() { return highlightDash; }
    @Override public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable d) { fillDrawable = d; }
    @Override public int getFillColor() { return fillColor; }
    public void setFillColor(int c) { fillColor = c; fillDrawable = null; }
    @Override public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int a) { fillAlpha = a; }
    @Override public IFillFormatter getFillFormatter() { return fillFormatter; }
    public void setFillFormatter(IFillFormatter f) { fillFormatter = f; }
}
