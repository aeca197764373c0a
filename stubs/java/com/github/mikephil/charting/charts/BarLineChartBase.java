// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.charts): a chart with an x axis and left/right
// value axes; lays out the content area from the labels and draws axes, grid, data, limit lines and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft, mAxisRight;
    protected Transformer mLeftAxisTransformer, mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft, mAxisRendererRight;
    protected Paint mGridBackgroundPaint;
    /**
     * The pinch, drag and scale flags are only stored and read back in this stub, since no touch
     * handling uses them. MPAndroidChart drags and zooms the chart by touch according to these
     * flags.
     */
    protected boolean mDrawGridBackground, mPinchZoomEnabled, mDragEnabled = true, mScaleXEnabled = true, mScaleYEnabled = true;
    protected float mMinOffset = 15f;

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void init() {
        super.init();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler, isHorizontal());
        mRightAxisTransformer = new Transformer(mViewPortHandler, isHorizontal());
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer, isHorizontal());
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer, isHorizontal());
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    protected boolean isHorizontal() { return false; }

    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public YAxis getAxis(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }
    public Transformer getTransformer(YAxis.AxisDependency which) { return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer; }
    public void setXAxisRenderer(XAxisRenderer r) { mXAxisRenderer = r; invalidate(); }
    public XAxisRenderer getRendererXAxis() { return mXAxisRenderer; }
    public void setDrawGridBackground(boolean b) { mDrawGridBackground = b; }
    public void setGridBackgroundColor(int c) { mGridBackgroundPaint.setColor(c); }
    public void setPinchZoom(boolean b) { mPinchZoomEnabled = b; }
    public boolean isPinchZoomEnabled() { return mPinchZoomEnabled; }
    public void setDragEnabled(boolean b) { mDragEnabled = b; }
    public boolean isDragEnabled() { return mDragEnabled; }
    public void setScaleEnabled(boolean b) { mScaleXEnabled = mScaleYEnabled = b; }
    public void setScaleXEnabled(boolean b) { mScaleXEnabled = b; }
    public boolean isScaleXEnabled() { return mScaleXEnabled; }
    public void setScaleYEnabled(boolean b) { mScaleYEnabled = b; }
    public boolean isScaleYEnabled() { return mScaleYEnabled; }

    protected void calcMinMax() {
        mData.notifyDataChanged();
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both value axes take the range of all data sets in this stub. MPAndroidChart sizes each
        // axis from only the sets that depend on it.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    protected void calculateOffsets() {
        float left = 0, right = 0, top = 0, bottom = 0, legend = legendHeight();
        if (mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP) top += legend;
        else bottom += legend;
        float l = mAxisRendererLeft.getRequiredSpace(), r = mAxisRendererRight.getRequiredSpace();
        XAxis.XAxisPosition p = mXAxis.getPosition();
        boolean xLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        boolean low = xLabels && (p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED);
        boolean high = xLabels && (p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED);
        if (isHorizontal()) {
            top += l;
            bottom += r;
            float xw = mXAxis.mLabelWidth + mXAxis.getXOffset() * 2;
            if (low) left += xw;
            if (high) right += xw;
        } else {
            left += l;
            right += r;
            float xh = mXAxis.mLabelHeight + mXAxis.getYOffset() * 2;
            if (low) bottom += xh;
            if (high) top += xh;
        }
        float min = Utils.convertDpToPixel(mMinOffset);
        mViewPortHandler.restrainViewPort(Math.max(min, left), Math.max(min, top), Math.max(min, right), Math.max(min, bottom));
    }

    protected void prepare() {
        calcMinMax();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, false);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, false);
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);
        calculateOffsets();
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    @Override
    protected void drawChart(Canvas c) {
        prepare();
        if (mDrawGridBackground) c.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        if (mXAxis.isDrawGridLinesBehindDataEnabled()) mXAxisRenderer.renderGridLines(c);
        if (mAxisLeft.isDrawGridLinesBehindDataEnabled()) mAxisRendererLeft.renderGridLines(c);
        if (mAxisRight.isDrawGridLinesBehindDataEnabled()) mAxisRendererRight.renderGridLines(c);
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) mAxisRendererLeft.renderLimitLines(c);
        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        drawData(c);
        c.restore();
        if (!mXAxis.isDrawGridLinesBehindDataEnabled()) mXAxisRenderer.renderGridLines(c);
        if (!mAxisLeft.isDrawGridLinesBehindDataEnabled()) mAxisRendererLeft.renderGridLines(c);
        if (!mAxisRight.isDrawGridLinesBehindDataEnabled()) mAxisRendererRight.renderGridLines(c);
        mXAxisRenderer.renderAxisLine(c);
        mAxisRendererLeft.renderAxisLine(c);
        mAxisRendererRight.renderAxisLine(c);
        // The x axis and right axis limit lines are always drawn over the data here, whatever
        // their behind-data setting. MPAndroidChart honours that setting on every axis.
        mXAxisRenderer.renderLimitLines(c);
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) mAxisRendererLeft.renderLimitLines(c);
        mAxisRendererRight.renderLimitLines(c);
        mXAxisRenderer.renderAxisLabels(c);
        mAxisRendererLeft.renderAxisLabels(c);
        mAxisRendererRight.renderAxisLabels(c);
        drawValues(c);
    }

    protected abstract void drawData(Canvas c);

    protected abstract void drawValues(Canvas c);

    protected void prepareValuePaint(IDataSet<?> set) {
        mValuePaint.setTextAlign(Paint.Align.LEFT);
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextSize(set.getValueTextSize());
    }
}
