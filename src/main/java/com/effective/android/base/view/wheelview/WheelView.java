/*
 * Draws a vertical list of text entries, with the one in the middle band coloured as selected.
 * WheelScroller owns the scroll position. onDraw asks it for the nearest index and the pixel
 * offset and draws the nearby rows through drawItem. Touch and computeScroll are handed to the
 * scroller, which calls notifyChanged when it settles on a new entry. Size and padding fix the
 * centre and the band in onSizeChanged, so drawing before layout has no band.
 */
package com.effective.android.base.view.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.effective.android.base.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A vertical picker wheel: the entries scroll under a fixed selection band in the middle. Touch
 * drags and flings it; it always comes to rest on one entry, then tells the listener.
 * Subclasses draw the entries their own way through drawItem.
 */
public class WheelView extends View {

    /**
     * Shared by measurement and drawing; subclasses may change it, so the text size is set again
     * before each use.
     */
    protected final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    protected final WheelScroller scroller;
    /** Height of one entry. */
    protected int itemHeight;
    /** Top and bottom of the selection band. */
    protected int upperLimit;
    protected int lowerLimit;
    protected int centerX;
    protected int centerY;
    /** Subtract from a centre y to get the baseline that centres the text on it. */
    protected int baselineOffset;

    private final List<CharSequence> entries = new ArrayList<>();
    private final float textSize;
    private final int selectedColor;
    private final int unselectedColor;
    private final boolean specialFont;
    private int visibleItems;
    private OnWheelChangedListener onWheelChangedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
        // Defaults to 18sp, following the user's font scale.
        textSize = a.getDimension(R.styleable.WheelView_wheelTextSize, 18 * getResources().getDisplayMetrics().scaledDensity);
        selectedColor = a.getColor(R.styleable.WheelView_wheelSelectedColor, 0xFF333333);
        unselectedColor = a.getColor(R.styleable.WheelView_wheelUnselectedColor, 0xFF999999);
        // At least one row is kept, so the preferred height is never zero.
        visibleItems = Math.max(1, a.getInt(R.styleable.WheelView_wheelVisibleItems, 5));
        // Kept at least 1 pixel, since the scroller divides by it.
        itemHeight = Math.max(1, a.getDimensionPixelSize(R.styleable.WheelView_wheelItemHeight, (int) (44 * density)));
        specialFont = a.getBoolean(R.styleable.WheelView_wheelSpecialFont, false);
        CharSequence[] initial = a.getTextArray(R.styleable.WheelView_wheelEntries);
        a.recycle();
        if (initial != null) {
            entries.addAll(Arrays.asList(initial));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so this is the offset from the baseline to the
        // text's vertical middle; subtracting it moves the baseline down so the text centres on y.
        baselineOffset = (int) ((fm.ascent + fm.descent) / 2);
        scroller = new WheelScroller(this);
    }

    // ---- entries and selection ----

    public void setEntries(CharSequence... entries) {
        setEntries(Arrays.asList(entries));
    }

    /**
     * Replaces the entries; the selected index is kept, or moved to the last entry if the list
     * got shorter.
     */
    public void setEntries(Collection<? extends CharSequence> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        // The index comes from the current scroll position and is clamped to the new size; an
        // empty list gives 0.
        scroller.jumpTo(Math.min(scroller.getItemIndex(), Math.max(0, this.entries.size() - 1)));
        requestLayout();
        invalidate();
    }

    public int getItemCount() {
        return entries.size();
    }

    public CharSequence getItem(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * The text drawn for an index; null where there is no entry.
     */
    public CharSequence getItemText(int index) {
        return getItem(index);
    }

    public CharSequence getCurrentItem() {
        return getItem(getCurrentIndex());
    }

    public int getCurrentIndex() {
        return scroller.getItemIndex();
    }

    public void setCurrentIndex(int index) {
        int old = scroller.getSettledIndex();
        // With no entries the clamp lands on 0.
        scroller.jumpTo(Math.max(0, Math.min(index, entries.size() - 1)));
        // Reports against the last rest, not the scroll position, so calling it twice with the
        // same index notifies only once.
        notifyChanged(old, scroller.getItemIndex());
        invalidate();
    }

    /**
     * Selects the first entry whose text equals the given one; nothing changes if none does.
     */
    public void setCurrentIndex(String item) {
        for (int i = 0; i < entries.size(); i++) {
            if (TextUtils.equals(entries.get(i), item)) {
                setCurrentIndex(i);
                return;
            }
        }
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        onWheelChangedListener = listener;
    }

    void notifyChanged(int oldIndex, int newIndex) {
        // A move to the same index never notifies.
        if (oldIndex != newIndex && onWheelChangedListener != null) {
            onWheelChangedListener.onChanged(this, oldIndex, newIndex);
        }
    }

    // ---- look ----

    public float getTextSize() {
        return textSize;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public boolean isSpecialFont() {
        return specialFont;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    // ---- measure and draw ----

    public int getPrefWidth() {
        paint.setTextSize(textSize);
        float max = 0;
        for (CharSequence entry : entries) {
            max = Math.max(max, paint.measureText(entry, 0, entry.length()));
        }
        // Widest entry rounded up, plus horizontal padding.
        return (int) Math.ceil(max) + getPaddingLeft() + getPaddingRight();
    }

    public int getPrefHeight() {
        return itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
    }

    /**
     * How many entries fit the measured height.
     */
    public int getPrefVisibleItems() {
        // Integer division drops a partial row: 700 pixels at itemHeight 132 gives 5.
        return (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getPrefWidth(), widthMeasureSpec);
        // An exact height decides how many rows are shown; otherwise the row count decides the
        // height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
            visibleItems = Math.max(1, getPrefVisibleItems());
        } else {
            setMeasuredDimension(width, resolveSize(getPrefHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centre of the padded content area; the selection band is one itemHeight centred on it.
        centerX = (getPaddingLeft() + w - getPaddingRight()) / 2;
        centerY = (getPaddingTop() + h - getPaddingBottom()) / 2;
        upperLimit = centerY - itemHeight / 2;
        lowerLimit = upperLimit + itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int index = scroller.getItemIndex();
        int offsetY = scroller.getItemOffset();
        // Two extra rows on each side cover the rows that scroll partly into view; indices outside
        // the list draw nothing.
        int range = visibleItems / 2 + 2;
        for (int i = index - range; i <= index + range; i++) {
            drawItem(canvas, i, offsetY);
        }
    }

    /**
     * Draws one entry. offsetY is how far the wheel has scrolled past the selected entry.
     */
    protected void drawItem(Canvas canvas, int index, int offsetY) {
        CharSequence text = getItemText(index);
        if (text == null) {
            return;
        }
        // With itemHeight 100 and offset 30, the selected entry sits at centerY - 30, inside the
        // band that starts at centerY - 50, so it takes the selected colour.
        int y = centerY + (index - scroller.getItemIndex()) * itemHeight - offsetY;
        paint.setTextSize(textSize);
        paint.setColor(y > upperLimit && y < lowerLimit ? selectedColor : unselectedColor);
        canvas.drawText(text, 0, text.length(), centerX, y - baselineOffset, paint);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel does not consume touches.
        return isEnabled() && scroller.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        scroller.computeScroll();
    }
}
