// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.renderer): draws the x axis of a horizontal bar
// chart, which runs up the left (position BOTTOM) or right (TOP) side: labels beside it, horizontal grid lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Keeps the inherited label sizing; the library's own version adds 3.5 times the x offset to the
 * label width.
 */
public class XAxisRendererHorizontalBarChart extends XAxisRenderer {
    protected BarChart mChart;

    public XAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
        super(viewPortHandler, xAxis, trans);
        mChart = chart;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        applyLabelPaint();
        float off = mXAxis.getXOffset();
        switch (mXAxis.getPosition()) {
            case TOP: drawLabels(c, mViewPortHandler.contentRight() + off, new MPPointF(0f, 0.5f)); break;
            case TOP_INSIDE: drawLabels(c, mViewPortHandler.contentRight() - off, new MPPointF(1f, 0.5f)); break;
            case BOTTOM: drawLabels(c, mViewPortHandler.contentLeft() - off, new MPPointF(1f, 0.5f)); break;
            case BOTTOM_INSIDE: drawLabels(c, mViewPortHandler.contentLeft() + off, new MPPointF(0f, 0.5f)); break;
            default:
                drawLabels(c, mViewPortHandler.contentRight() + off, new MPPointF(0f, 0.5f));
                drawLabels(c, mViewPortHandler.contentLeft() - off, new MPPointF(1f, 0.5f));
        }
    }

    /** pos: the x pixel the labels sit against (by anchor). */
    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] pts = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) pts[i * 2] = mXAxis.mEntries[i];
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < mXAxis.mEntryCount; i++)
            if (mViewPortHandler.isInBoundsY(pts[i * 2 + 1]))
                drawLabel(c, mXAxis.getFormattedLabel(i), pos, pts[i * 2 + 1], anchor, mXAxis.getLabelRotationAngle());
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        applyLinePaints();
        float[] pts = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) pts[i * 2] = mXAxis.mEntries[i];
        mTrans.pointValuesToPixel(pts);
        for (int i = 1; i < pts.length; i += 2)
            if (mViewPortHandler.isInBoundsY(pts[i]))
                c.drawLine(mViewPortHandler.contentLeft(), pts[i], mViewPortHandler.contentRight(), pts[i], mGridPaint);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        applyLinePaints();
        XAxis.XAxisPosition p = mXAxis.getPosition();
        if (p != XAxis.XAxisPosition.BOTTOM && p != XAxis.XAxisPosition.BOTTOM_INSIDE)
            c.drawLine(mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        if (p != XAxis.XAxisPosition.TOP && p != XAxis.XAxisPosition.TOP_INSIDE)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    /**
     * Draws nothing; the library draws x limit lines here as horizontal lines with their labels.
     */
    @Override
    public void renderLimitLines(Canvas c) { }
}
