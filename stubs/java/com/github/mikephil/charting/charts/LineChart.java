// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): draws each data set as a (dashed)
// line through its entries, with circles, an optional fill down to the fill formatter's value, and value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public LineData getLineData() { return mData; }

    private float[] pixels(ILineDataSet set, Transformer t) {
        float[] pts = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY() * mPhaseY;
        }
        t.pointValuesToPixel(pts);
        return pts;
    }

    private float fillBase(ILineDataSet set) {
        if (set.getFillFormatter() != null) return set.getFillFormatter().getFillLinePosition(set, this);
        YAxis axis = getAxis(set.getAxisDependency());
        return axis.mAxisMinimum > 0 ? axis.mAxisMinimum : axis.mAxisMaximum < 0 ? axis.mAxisMaximum : 0f;
    }

    @Override
    protected void drawData(Canvas c) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            float[] pts = pixels(set, t);
            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            // Points are always joined by straight segments here. MPAndroidChart also draws the
            // cubic, horizontal-bezier and stepped modes a line data set can ask for.
            for (int i = 2; i < pts.length; i += 2) line.lineTo(pts[i], pts[i + 1]);
            if (set.isDrawFilledEnabled() && pts.length >= 4) {
                float[] base = {0f, fillBase(set) * mPhaseY};
                t.pointValuesToPixel(base);
                Path fill = new Path(line);
                fill.lineTo(pts[pts.length - 2], base[1]);
                fill.lineTo(pts[0], base[1]);
                fill.close();
                Drawable d = set.getFillDrawable();
                if (d != null) {
                    c.save();
                    c.clipPath(fill);
                    d.setBounds((int) pts[0], (int) mViewPortHandler.contentTop(), (int) Math.ceil(pts[pts.length - 2]), (int) Math.ceil(base[1]));
                    d.draw(c);
                    c.restore();
                } else {
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(set.getFillColor());
                    fillPaint.setAlpha(set.getFillAlpha());
                    c.drawPath(fill, fillPaint);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            linePaint.setPathEffect(set.getDashPathEffect());
            c.drawPath(line, linePaint);
            if (!set.isDrawCirclesEnabled()) continue;
            boolean hole = set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius();
            for (int i = 0; i < pts.length; i += 2) {
                circlePaint.setColor(set.getCircleColor());
                c.drawCircle(pts[i], pts[i + 1], set.getCircleRadius(), circlePaint);
                if (hole) {
                    circlePaint.setColor(set.getCircleHoleColor() == Color.TRANSPARENT ? Color.WHITE : set.getCircleHoleColor());
                    c.drawCircle(pts[i], pts[i + 1], set.getCircleHoleRadius(), circlePaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas c) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (!set.isVisible() || !set.isDrawValuesEnabled() || set.getEntryCount() == 0) continue;
            prepareValuePaint(set);
            float[] pts = pixels(set, getTransformer(set.getAxisDependency()));
            // Values sit the circle radius plus 2 dp above each point in this stub. MPAndroidChart
            // lifts them by 1.75 times the circle radius, halved when circles are off.
            float lift = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + Utils.convertDpToPixel(2f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = pts[i * 2], y = pts[i * 2 + 1];
                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsY(y)) continue;
                String text = set.getValueFormatter().getFormattedValue(set.getEntryForIndex(i).getY());
                if (!text.isEmpty()) Utils.drawXAxisValue(c, text, x, y - lift, mValuePaint, new MPPointF(0.5f, 1f), 0f);
            }
        }
    }
}
