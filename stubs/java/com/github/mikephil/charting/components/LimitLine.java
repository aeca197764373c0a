// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.components): a marked value drawn as a line across the chart.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.utils.Utils;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    /**
     * The library starts at a plain 2f; only setLineWidth converts dp.
     */
    private float lineWidth = Utils.convertDpToPixel(2f);
    private int lineColor = Color.rgb(237, 91, 91);
    private String label;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
    private DashPathEffect dash;

    public LimitLine(float limit) { this(limit, ""); }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float dp) { lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(12f, dp))); }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int c) { lineColor = c; }
    public String getLabel() { return label; }
    public void setLabel(String l) { label = l; }
    public LimitLabelPosition getLabelPosition() { return labelPosition; }
    public void setLabelPosition(LimitLabelPosition p) { labelPosition = p; }
    public DashPathEffect getDashPathEffect() { return dash; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        // The library uses both lengths as given, without dp conversion.
        dash = new DashPathEffect(new float[]{Utils.convertDpToPixel(lineLength), Utils.convertDpToPixel(spaceLength)}, phase);
    }

    public void disableDashedLine() { dash = null; }
}
