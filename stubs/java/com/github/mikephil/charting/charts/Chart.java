// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.charts): a View that draws its data, or a
// "no data" text without it, with legend, description and a grow-in animation.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description mDescription;
    protected Legend mLegend;
    protected XAxis mXAxis;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected String mNoDataText = "No chart data available.";
    protected Paint mInfoPaint, mDescPaint, mLegendPaint, mValuePaint;
    protected boolean mTouchEnabled = true;
    protected float mPhaseX = 1f, mPhaseY = 1f;
    private ValueAnimator animator;

    public Chart(Context context) { super(context); init(); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(); }

    protected void init() {
        Utils.init(getContext());
        setWillNotDraw(false);
        mDescription = new Description();
        mLegend = new Legend();
        mXAxis = new XAxis();
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() { return mData; }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        invalidate();
    }

    public boolean isEmpty() { return mData == null || mData.getEntryCount() <= 0; }

    public void setNoDataText(String text) { mNoDataText = text; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public boolean isTouchEnabled() { return mTouchEnabled; }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public float getPhaseY() { return mPhaseY; }

    public float getPhaseX() { return mPhaseX; }

    /** Bars and lines grow from the base line to their values over durationMillis. */
    public void animateY(int durationMillis) {
        if (animator != null) animator.cancel();
        // ValueAnimator's default interpolator eases in and out. MPAndroidChart's animateY(int)
        // grows the values linearly.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> { mPhaseY = (float) a.getAnimatedValue(); invalidate(); });
        mPhaseY = 0f;
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The no-data text is shown here also for data that holds no entries. MPAndroidChart shows
        // it only when the data is null.
        if (isEmpty()) {
            if (mNoDataText != null && !mNoDataText.isEmpty())
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    protected abstract void drawChart(Canvas canvas);

    /** The height the legend takes when it sits outside the content (0 when it doesn't). */
    protected float legendHeight() {
        if (!mLegend.isEnabled() || mLegend.isDrawInsideEnabled() || mData == null) return 0f;
        mLegendPaint.setTextSize(mLegend.getTextSize());
        return Math.max(Utils.convertDpToPixel(mLegend.getFormSize()), Utils.getLineHeight(mLegendPaint)) + mLegend.getYOffset() * 2;
    }

    protected void drawLegend(Canvas c) {
        if (!mLegend.isEnabled() || mData == null) return;
        mLegendPaint.setTextSize(mLegend.getTextSize());
        mLegendPaint.setColor(mLegend.getTextColor());
        mLegendPaint.setTypeface(mLegend.getTypeface());
        float space = Utils.convertDpToPixel(mLegend.getXEntrySpace()), toText = Utils.convertDpToPixel(mLegend.getFormToTextSpace());
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float lineH = Math.max(Utils.convertDpToPixel(mLegend.getFormSize()), Utils.getLineHeight(mLegendPaint));
        float total = 0, widest = 0;
        for (IDataSet<?> s : mData.getDataSets()) {
            float w = formSize(s) + toText + mLegendPaint.measureText(s.getLabel() == null ? "" : s.getLabel());
            total += w + space;
            widest = Math.max(widest, w);
        }
        float width = vertical ? widest : total - space, height = vertical ? mData.getDataSetCount() * lineH : lineH;
        boolean inside = mLegend.isDrawInsideEnabled();
        float left = inside ? mViewPortHandler.contentLeft() : 0, right = inside ? mViewPortHandler.contentRight() : getWidth();
        float top = inside ? mViewPortHandler.contentTop() : 0, bottom = inside ? mViewPortHandler.contentBottom() : getHeight();
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? left + mLegend.getXOffset()
                : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? right - mLegend.getXOffset() - width
                : (left + right - width) / 2;
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? top + mLegend.getYOffset()
                : mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM ? bottom - mLegend.getYOffset() - height
                : (top + bottom - height) / 2;
        Paint form = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint.FontMetrics fm = mLegendPaint.getFontMetrics();
        float startX = x;
        for (IDataSet<?> s : mData.getDataSets()) {
            float f = formSize(s);
            form.setColor(s.getColor());
            // Every legend form is drawn as a square in this stub, whatever form is configured.
            // MPAndroidChart also draws circle, line and empty forms.
            c.drawRect(x, y + (lineH - f) / 2, x + f, y + (lineH + f) / 2, form);
            String label = s.getLabel() == null ? "" : s.getLabel();
            c.drawText(label, x + f + toText, y + lineH / 2 - (fm.ascent + fm.descent) / 2, mLegendPaint);
            if (vertical) { y += lineH; x = startX; } else x += f + toText + mLegendPaint.measureText(label) + space;
        }
    }

    private float formSize(IDataSet<?> s) {
        return Utils.convertDpToPixel(Float.isNaN(s.getFormSize()) ? mLegend.getFormSize() : s.getFormSize());
    }

    protected void drawDescription(Canvas c) {
        if (!mDescription.isEnabled() || mDescription.getText().isEmpty()) return;
        mDescPaint.setTextSize(mDescription.getTextSize());
        mDescPaint.setColor(mDescription.getTextColor());
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mDescription.getText(), getWidth() - mViewPortHandler.offsetRight() - mDescription.getXOffset(),
                getHeight() - mViewPortHandler.offsetBottom() - mDescription.getYOffset(), mDescPaint);
    }
}
