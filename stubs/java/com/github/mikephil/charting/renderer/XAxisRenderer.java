// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.renderer): draws the x axis of a vertical chart
// (labels under or over the content, vertical grid lines, the axis line, x limit lines).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void computeAxis(float min, float max, boolean inverted) {
        super.computeAxis(min, max, inverted);
        computeSize();
    }

    /** The widest and tallest label, for the chart's offsets. */
    protected void computeSize() {
        // Ignores the label rotation; the library also stores the rotated label size, which the
        // chart uses for its offsets.
        applyLabelPaint();
        int w = 1;
        for (int i = 0; i < mXAxis.mEntryCount; i++) w = Math.max(w, Utils.calcTextWidth(mAxisLabelPaint, mXAxis.getFormattedLabel(i)));
        mXAxis.mLabelWidth = w;
        mXAxis.mLabelHeight = (int) Math.ceil(Utils.getLineHeight(mAxisLabelPaint));
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        applyLabelPaint();
        float off = mXAxis.getYOffset();
        switch (mXAxis.getPosition()) {
            case TOP: drawLabels(c, mViewPortHandler.contentTop() - off, new MPPointF(0.5f, 1f)); break;
            case TOP_INSIDE: drawLabels(c, mViewPortHandler.contentTop() + off, new MPPointF(0.5f, 0f)); break;
            case BOTTOM: drawLabels(c, mViewPortHandler.contentBottom() + off, new MPPointF(0.5f, 0f)); break;
            case BOTTOM_INSIDE: drawLabels(c, mViewPortHandler.contentBottom() - off, new MPPointF(0.5f, 1f)); break;
            default:
                drawLabels(c, mViewPortHandler.contentTop() - off, new MPPointF(0.5f, 1f));
                drawLabels(c, mViewPortHandler.contentBottom() + off, new MPPointF(0.5f, 0f));
        }
    }

    /** pos: the y pixel the labels hang from (by anchor). */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        float[] pts = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) pts[i * 2] = mXAxis.mEntries[i];
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            float x = pts[i * 2];
            if (!mViewPortHandler.isInBoundsX(x)) continue;
            String label = mXAxis.getFormattedLabel(i);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = Utils.calcTextWidth(mAxisLabelPaint, label) / 2f;
                // The first label moves only if it would cross the left edge, and the last only if
                // it would pass the chart's width; the library always shifts the first right by
                // half its width, and moves the last left only when it is also wider than twice
                // the right offset.
                if (i == 0 && x - half < 0) x += half;
                else if (i == mXAxis.mEntryCount - 1 && x + half > mViewPortHandler.getChartWidth()) x -= half;
            }
            drawLabel(c, label, x, pos, anchor, mXAxis.getLabelRotationAngle());
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        applyLinePaints();
        float[] pts = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) pts[i * 2] = mXAxis.mEntries[i];
        mTrans.pointValuesToPixel(pts);
        for (int i = 0; i < pts.length; i += 2)
            if (mViewPortHandler.isInBoundsX(pts[i]))
                c.drawLine(pts[i], mViewPortHandler.contentTop(), pts[i], mViewPortHandler.contentBottom(), mGridPaint);
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        applyLinePaints();
        XAxis.XAxisPosition p = mXAxis.getPosition();
        if (p != XAxis.XAxisPosition.BOTTOM && p != XAxis.XAxisPosition.BOTTOM_INSIDE)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(), mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
        if (p != XAxis.XAxisPosition.TOP && p != XAxis.XAxisPosition.TOP_INSIDE)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
    }

    @Override
    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mXAxis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float[] pt = {l.getLimit(), 0};
            mTrans.pointValuesToPixel(pt);
            applyLimitPaint(l);
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mLimitLinePaint);
            if (l.getLabel() == null || l.getLabel().isEmpty()) continue;
            applyLimitLabelPaint(l);
            boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP || l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP || l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            float x = pt[0] + (right ? l.getXOffset() + l.getLineWidth() : -l.getXOffset() - l.getLineWidth());
            float y = top ? mViewPortHandler.contentTop() + l.getYOffset() : mViewPortHandler.contentBottom() - l.getYOffset();
            Utils.drawXAxisValue(c, l.getLabel(), x, y, mLimitLinePaint, new MPPointF(right ? 0f : 1f, top ? 0f : 1f), 0f);
        }
    }
}
