// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.components): a value axis; space top/bottom are
// percent of the data range added above and below it.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private final AxisDependency dependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f, spaceBottom = 10f;

    public YAxis() { this(AxisDependency.LEFT); }

    /**
     * The library zeroes mYOffset here, not mXOffset.
     */
    public YAxis(AxisDependency dependency) { this.dependency = dependency; mXOffset = 0f; }

    public AxisDependency getAxisDependency() { return dependency; }
    public void setPosition(YAxisLabelPosition p) { position = p; }
    public YAxisLabelPosition getPosition() { return position; }
    public float getSpaceTop() { return spaceTop; }
    public void setSpaceTop(float percent) { spaceTop = percent; }
    public float getSpaceBottom() { return spaceBottom; }
    public void setSpaceBottom(float percent) { spaceBottom = percent; }

    public boolean needsOffset() {
        return isEnabled() && isDrawLabelsEnabled() && position == YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        // Custom ends enter the padding range here, unlike the library, which pads by the data
        // range only: data 40..50, custom min 0 and spaceTop 10 gives a maximum of 55 here and 51
        // there.
        float min = mCustomAxisMin ? mAxisMinimum : dataMin, max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (Math.abs(max - min) == 0f) {
            if (!mCustomAxisMax) max += 1f;
            if (!mCustomAxisMin || mCustomAxisMax) min -= 1f;
        }
        float range = Math.abs(max - min);
        if (!mCustomAxisMin) min -= range / 100f * spaceBottom;
        if (!mCustomAxisMax) max += range / 100f * spaceTop;
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }
}
