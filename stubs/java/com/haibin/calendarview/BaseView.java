// Part of the haibin CalendarView stand-in (com.haibin.calendarview): a month grid (6 weeks x 7 days) that sizes its
// cells, hands each day to its subclass to draw, and reports taps and horizontal swipes to the CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    protected CalendarViewDelegate mDelegate;
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemWidth, mItemHeight, mYear, mMonth;
    protected float mTextBaseLine;
    protected Paint mCurMonthTextPaint = paint(), mOtherMonthTextPaint = paint(), mCurDayTextPaint = paint(),
            mSelectTextPaint = paint(), mSchemeTextPaint = paint(), mSchemePaint = paint(), mSelectedPaint = paint();
    private float downX, downY;

    public BaseView(Context context) {
        super(context);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStyle(Paint.Style.FILL);
    }

    private static Paint paint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    void setup(CalendarViewDelegate d) {
        mDelegate = d;
        mItemHeight = d.calendarHeight;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint, mSchemeTextPaint})
            p.setTextSize(d.dayTextSize);
        mCurMonthTextPaint.setColor(d.curMonthTextColor);
        mOtherMonthTextPaint.setColor(d.otherMonthTextColor);
        mCurDayTextPaint.setColor(d.curDayTextColor);
        mSelectTextPaint.setColor(d.selectedTextColor);
        mSchemeTextPaint.setColor(d.schemeTextColor);
        mSchemePaint.setColor(d.schemeThemeColor);
        mSelectedPaint.setColor(d.selectedThemeColor);
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        requestLayout();
    }

    void setMonth(int year, int month, List<Calendar> items) {
        mYear = year;
        mMonth = month;
        mItems = items;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), mItemHeight * 6 + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        mItemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDelegate == null || mItemWidth <= 0) return;
        for (int i = 0; i < mItems.size(); i++)
            onDrawDay(canvas, mItems.get(i), getPaddingLeft() + (i % 7) * mItemWidth, getPaddingTop() + (i / 7) * mItemHeight, i);
    }

    abstract void onDrawDay(Canvas canvas, Calendar calendar, int x, int y, int index);

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && mDelegate != null && mDelegate.view != null) {
            float dx = e.getX() - downX, dy = e.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Changes month on a long horizontal swipe itself; in the library the month view pager
            // handles swipes.
            if (Math.abs(dx) > slop * 4 && Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0) mDelegate.view.scrollToNext(true); else mDelegate.view.scrollToPre(true);
            } else if (Math.abs(dx) <= slop && Math.abs(dy) <= slop && mItemWidth > 0) {
                int col = (int) ((e.getX() - getPaddingLeft()) / mItemWidth), row = (int) ((e.getY() - getPaddingTop()) / mItemHeight);
                int i = row * 7 + col;
                if (col >= 0 && col < 7 && row >= 0 && i < mItems.size()) {
                    performClick();
                    mDelegate.view.onDayClick(mItems.get(i));
                }
            }
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
