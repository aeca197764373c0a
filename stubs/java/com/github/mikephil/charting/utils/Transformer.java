// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.utils): maps chart values (x, y) to pixels of the
// content area; for horizontal bar charts x runs bottom to top and y left to right.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class Transformer {
    protected final Matrix mMatrixValueToPx = new Matrix();
    protected final ViewPortHandler mViewPortHandler;
    private final boolean horizontal;

    public Transformer(ViewPortHandler viewPortHandler) { this(viewPortHandler, false); }

    public Transformer(ViewPortHandler viewPortHandler, boolean horizontal) {
        mViewPortHandler = viewPortHandler;
        this.horizontal = horizontal;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        RectF r = mViewPortHandler.getContentRect();
        if (deltaX == 0f) deltaX = 1f;
        if (deltaY == 0f) deltaY = 1f;
        if (!horizontal) {
            float sx = r.width() / deltaX, sy = r.height() / deltaY;
            mMatrixValueToPx.setValues(new float[]{sx, 0, r.left - xChartMin * sx, 0, -sy, r.bottom + yChartMin * sy, 0, 0, 1});
        } else {
            float sw = r.width() / deltaY, sh = r.height() / deltaX;
            mMatrixValueToPx.setValues(new float[]{0, sw, r.left - yChartMin * sw, -sh, 0, r.bottom + xChartMin * sh, 0, 0, 1});
        }
    }

    /** pts holds (x value, y value) pairs; they become pixel pairs. */
    public void pointValuesToPixel(float[] pts) { mMatrixValueToPx.mapPoints(pts); }

    public void rectValueToPixel(RectF r) { mMatrixValueToPx.mapRect(r); }

    public void pathValueToPixel(Path p) { p.transform(mMatrixValueToPx); }

    public Matrix getValueMatrix() { return mMatrixValueToPx; }
}
