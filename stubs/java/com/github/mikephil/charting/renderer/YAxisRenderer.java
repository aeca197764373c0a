// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.renderer): draws a value axis: beside the content
// of a vertical chart, over (left axis) or under (right axis) a horizontal bar chart; with its grid and limit lines.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends AxisRenderer {
    protected YAxis mYAxis;
    private final boolean horizontal;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) { this(viewPortHandler, yAxis, trans, false); }

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans, boolean horizontal) {
        super(viewPortHandler, trans, yAxis);
        mYAxis = yAxis;
        this.horizontal = horizontal;
    }

    private boolean left() { return mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT; }

    private boolean outside() { return mYAxis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART; }

    /** The room the labels take beside (or over/under) the content. */
    public float getRequiredSpace() {
        if (!mYAxis.needsOffset()) return 0f;
        applyLabelPaint();
        if (horizontal) return Utils.getLineHeight(mAxisLabelPaint) + mYAxis.getYOffset() * 2;
        float w = 0;
        for (int i = 0; i < mYAxis.mEntryCount; i++) w = Math.max(w, Utils.calcTextWidth(mAxisLabelPaint, mYAxis.getFormattedLabel(i)));
        return w + mYAxis.getXOffset() * 2 + Utils.convertDpToPixel(4f);
    }

    /** Pixel positions of the label values along the axis. */
    private float[] positions(float[] values) {
        float[] pts = new float[values.length * 2];
        for (int i = 0; i < values.length; i++) pts[i * 2 + 1] = values[i];
        mTrans.pointValuesToPixel(pts);
        float[] out = new float[values.length];
        for (int i = 0; i < values.length; i++) out[i] = horizontal ? pts[i * 2] : pts[i * 2 + 1];
        return out;
    }

    private boolean inBounds(float p) { return horizontal ? mViewPortHandler.isInBoundsX(p) : mViewPortHandler.isInBoundsY(p); }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return;
        applyLabelPaint();
        float[] pos = positions(java.util.Arrays.copyOf(mYAxis.mEntries, mYAxis.mEntryCount));
        // Adds 4 dp to the x offset; the library sets vertical-chart labels the x offset alone
        // from the content edge.
        float gap = Utils.convertDpToPixel(4f) + mYAxis.getXOffset();
        // Draws every entry in bounds; the library skips the bottom or top entry when the axis
        // disables drawing it.
        for (int i = 0; i < pos.length; i++) {
            if (!inBounds(pos[i])) continue;
            String label = mYAxis.getFormattedLabel(i);
            if (horizontal) {
                boolean above = left() == outside();
                float y = left() ? (outside() ? mViewPortHandler.contentTop() - mYAxis.getYOffset() : mViewPortHandler.contentTop() + mYAxis.getYOffset())
                        : (outside() ? mViewPortHandler.contentBottom() + mYAxis.getYOffset() : mViewPortHandler.contentBottom() - mYAxis.getYOffset());
                Utils.drawXAxisValue(c, label, pos[i], y, mAxisLabelPaint, new MPPointF(0.5f, above ? 1f : 0f), 0f);
            } else {
                boolean toLeft = left() == outside();
                float x = left() ? mViewPortHandler.contentLeft() + (outside() ? -gap : gap)
                        : mViewPortHandler.contentRight() + (outside() ? gap : -gap);
                // Centres each label on its value and ignores the y offset; the library puts the
                // baseline a 2.5th of the text height plus the y offset below the value.
                Utils.drawXAxisValue(c, label, x, pos[i], mAxisLabelPaint, new MPPointF(toLeft ? 1f : 0f, 0.5f), 0f);
            }
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) return;
        applyLinePaints();
        // Draws no zero line; the library also draws one when the axis enables it.
        for (float p : positions(java.util.Arrays.copyOf(mYAxis.mEntries, mYAxis.mEntryCount))) {
            if (!inBounds(p)) continue;
            if (horizontal) c.drawLine(p, mViewPortHandler.contentTop(), p, mViewPortHandler.contentBottom(), mGridPaint);
            else c.drawLine(mViewPortHandler.contentLeft(), p, mViewPortHandler.contentRight(), p, mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
        applyLinePaints();
        if (horizontal) {
            float y = left() ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
        } else {
            float x = left() ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mAxisLinePaint);
        }
    }

    @Override
    public void renderLimitLines(Canvas c) {
        for (LimitLine l : mYAxis.getLimitLines()) {
            if (!l.isEnabled()) continue;
            float p = positions(new float[]{l.getLimit()})[0];
            applyLimitPaint(l);
            if (horizontal) c.drawLine(p, mViewPortHandler.contentTop(), p, mViewPortHandler.contentBottom(), mLimitLinePaint);
            else c.drawLine(mViewPortHandler.contentLeft(), p, mViewPortHandler.contentRight(), p, mLimitLinePaint);
            if (l.getLabel() == null || l.getLabel().isEmpty()) continue;
            applyLimitLabelPaint(l);
            LimitLine.LimitLabelPosition lp = l.getLabelPosition();
            boolean right = lp == LimitLine.LimitLabelPosition.RIGHT_TOP || lp == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = lp == LimitLine.LimitLabelPosition.LEFT_TOP || lp == LimitLine.LimitLabelPosition.RIGHT_TOP;
            float gap = l.getLineWidth() + l.getYOffset();
            if (horizontal) {
                float x = p + (right ? gap : -gap);
                float y = top ? mViewPortHandler.contentTop() + l.getYOffset() : mViewPortHandler.contentBottom() - l.getYOffset();
                Utils.drawXAxisValue(c, l.getLabel(), x, y, mLimitLinePaint, new MPPointF(right ? 0f : 1f, top ? 0f : 1f), 0f);
            } else {
                float x = right ? mViewPortHandler.contentRight() - l.getXOffset() : mViewPortHandler.contentLeft() + l.getXOffset();
                Utils.drawXAxisValue(c, l.getLabel(), x, p + (top ? -gap : gap), mLimitLinePaint, new MPPointF(right ? 1f : 0f, top ? 1f : 0f), 0f);
            }
        }
    }
}
