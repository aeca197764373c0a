// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.renderer): works out an axis's label values
// (round steps within the range) and holds its paints.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer {
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mTrans;
    protected AxisBase mAxis;
    protected Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG), mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG), mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        mViewPortHandler = viewPortHandler;
        mTrans = trans;
        mAxis = axis;
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() { return mAxisLabelPaint; }

    public Transformer getTransformer() { return mTrans; }

    protected void applyLabelPaint() {
        mAxisLabelPaint.setTypeface(mAxis.getTypeface());
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
    }

    protected void applyLinePaints() {
        // Sets no dash effect; the library also applies the axis's grid dash effect.
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(mAxis.getGridLineWidth()));
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(mAxis.getAxisLineWidth()));
    }

    protected void applyLimitPaint(LimitLine l) {
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint.setColor(l.getLineColor());
        mLimitLinePaint.setStrokeWidth(l.getLineWidth());
        mLimitLinePaint.setPathEffect(l.getDashPathEffect());
    }

    protected void applyLimitLabelPaint(LimitLine l) {
        mLimitLinePaint.setStyle(Paint.Style.FILL);
        mLimitLinePaint.setPathEffect(null);
        mLimitLinePaint.setColor(l.getTextColor());
        mLimitLinePaint.setTextSize(l.getTextSize());
        mLimitLinePaint.setTypeface(l.getTypeface());
    }

    /**
     * Ignores inverted and zoom; the library first narrows min and max to the visible values.
     */
    public void computeAxis(float min, float max, boolean inverted) { computeAxisValues(min, max); }

    protected void computeAxisValues(float min, float max) {
        double range = Math.abs(max - min);
        int count = mAxis.getLabelCount();
        if (count <= 0 || range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mAxis.mEntries = new float[0];
            mAxis.mEntryCount = 0;
            return;
        }
        double interval;
        if (mAxis.isForceLabelsEnabled()) {
            interval = range / (count - 1);
            mAxis.mEntries = new float[count];
            for (int i = 0; i < count; i++) mAxis.mEntries[i] = (float) (min + i * interval);
            mAxis.mEntryCount = count;
        } else {
            // Rounds up to 1, 2, 5 or 10 times a power of ten; the library keeps one significant
            // digit, so a raw step of 3 stays 3 there, not 5.
            interval = niceNumber(range / count);
            if (mAxis.isGranularityEnabled() && interval < mAxis.getGranularity()) interval = mAxis.getGranularity();
            double first = Math.ceil(min / interval) * interval, last = Math.floor(max / interval) * interval;
            if (mAxis.isCenterAxisLabelsEnabled()) first -= interval;
            int n = Math.max(0, (int) Math.round((last - first) / interval) + 1);
            mAxis.mEntries = new float[n];
            for (int i = 0; i < n; i++) {
                double v = first + i * interval;
                mAxis.mEntries[i] = (float) (v == 0.0 ? 0.0 : v);
                // Shifts mEntries itself; the library keeps them and stores centred values in
                // mCenteredEntries.
                if (mAxis.isCenterAxisLabelsEnabled()) mAxis.mEntries[i] += (float) (interval / 2);
            }
            mAxis.mEntryCount = n;
        }
        mAxis.mDecimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    /** The step 1, 2 or 5 times a power of ten nearest above raw. */
    private static double niceNumber(double raw) {
        double mag = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / mag;
        return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * mag;
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);

    public abstract void renderLimitLines(Canvas c);
}
