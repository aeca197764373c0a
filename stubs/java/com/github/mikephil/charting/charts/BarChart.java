// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): draws each entry as a bar from 0 to
// its value (half a bar of room at both ends of the x axis), with its value text at the bar's end.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean drawBarShadow;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG), shadowPaint = new Paint();

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void init() {
        super.init();
        mXAxis.setSpaceMin(0.5f);
        mXAxis.setSpaceMax(0.5f);
    }

    public void setDrawBarShadow(boolean b) { drawBarShadow = b; }

    public boolean isDrawBarShadowEnabled() { return drawBarShadow; }

    public BarData getBarData() { return mData; }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2f;
        // Shadows always take this fixed colour in this stub. MPAndroidChart paints each data
        // set's own bar shadow colour.
        shadowPaint.setColor(0x40F0F0F0);
        for (IBarDataSet set : mData.getDataSets()) {
            if (!set.isVisible()) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            // Every bar of a set takes the set's first colour here, and stacked values are not
            // split. MPAndroidChart cycles through the set's colour list bar by bar and draws each
            // stack segment.
            barPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (drawBarShadow) {
                    RectF s = new RectF(e.getX() - half, getAxis(set.getAxisDependency()).mAxisMinimum, e.getX() + half, getAxis(set.getAxisDependency()).mAxisMaximum);
                    t.rectValueToPixel(s);
                    c.drawRect(s, shadowPaint);
                }
                float y = e.getY() * mPhaseY;
                RectF r = new RectF(e.getX() - half, Math.min(0f, y), e.getX() + half, Math.max(0f, y));
                t.rectValueToPixel(r);
                c.drawRect(r, barPaint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas c) {
        float gap = Utils.convertDpToPixel(4.5f);
        for (IBarDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
            prepareValuePaint(set);
            Transformer t = getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[] p = {e.getX(), e.getY() * mPhaseY};
                t.pointValuesToPixel(p);
                String text = set.getValueFormatter().getFormattedValue(e.getY());
                boolean neg = e.getY() < 0;
                if (isHorizontal()) {
                    if (mViewPortHandler.isInBoundsY(p[1]))
                        Utils.drawXAxisValue(c, text, p[0] + (neg ? -gap : gap), p[1], mValuePaint, new MPPointF(neg ? 1f : 0f, 0.5f), 0f);
                } else if (mViewPortHandler.isInBoundsX(p[0])) {
                    Utils.drawXAxisValue(c, text, p[0], p[1] + (neg ? gap : -gap), mValuePaint, new MPPointF(0.5f, neg ? 0f : 1f), 0f);
                }
            }
        }
    }
}
