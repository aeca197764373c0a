/*
 * Draws a wheel picker whose rows lie on a curved face: each row's vertical position follows the
 * sine of its scroll distance over half the content height, and rows shrink and fade as they move
 * away from the center. drawItem is called for each row with the scroll offset. It skips rows that
 * are out of reach, lets updatePaint set the text size and color, and then paints through
 * drawText. A row that straddles the selection band is clipped and drawn twice, so each part gets
 * its own color. The preferred-size methods convert between visible row count and height using the
 * same arc geometry.
 */
package com.effective.android.base.view.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.effective.android.base.R;
import com.effective.android.base.util.DisplayUtils;

/**
 * @description 减弱渐变滚轮视图
 */

public class WheelDecreaseView extends WheelView {

    // horizontal shift of the text, set by the toward attribute
    private int towardWidth = 0;

    public WheelDecreaseView(Context context) {
        this(context, null);
    }

    public WheelDecreaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads toward from the Wheel3DView styleable: -1 shifts text 23dp left, 1 shifts it 23dp
        // right, and any other value leaves towardWidth at 0.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.Wheel3DView);
        int mToward = mTypedArray.getInteger(R.styleable.Wheel3DView_toward, 0);
        if (mToward == -1) {
            towardWidth = -DisplayUtils.dip2px(getContext(), 23f);
        } else if (mToward == 1) {
            towardWidth = DisplayUtils.dip2px(getContext(), 23f);
        }
        // The TypedArray must be recycled after its values are read.
        mTypedArray.recycle();
    }

    @Override
    protected void drawItem(Canvas canvas, int index, int offsetY) {
        CharSequence item = getItemText(index);
        if (item == null) {
            return;
        }
        // The typeface is loaded from assets on every call while the special-font flag is set.
        if (isSpecialFont()) {
            paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "AlibabaPuHuiTi-2-95-ExtraBold.ttf"));
        }
        int height = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // Signed pixel distance of this row from the center, e.g. index 5, current item 3,
        // itemHeight 40, offsetY 10 gives 2*40-10 = 70.
        int absOffset = (index - scroller.getItemIndex()) * itemHeight - offsetY;
        // Treats the distance as an arc on a circle whose radius is half the content height, so
        // sin gives the projected vertical position.
        double sin = Math.sin(absOffset / (height * 1.0));
        // Rows more than a quarter turn away (|absOffset| > π·height/2, about 157 for height 100)
        // are not drawn.
        if (Math.abs(absOffset) > Math.PI * 1.0f * height / 2) {
            return;
        }
        // Rows more than three positions from the current item are also skipped.
        if (Math.abs(index - scroller.getItemIndex()) > 3) {
            return;
        }
        // the item offset
        float itemY = (float) (height * sin);

        // The selected copy is shifted right by 5% of the text size; unselected copies are not
        // shifted.
        float xOffset = 0.05f * getTextSize();

        int paddingLeft = getPaddingLeft();

        int paddingRight = getWidth() - getPaddingRight();

        int visibleTop = getPaddingTop();
        int visibleBottom = getHeight() - getPaddingBottom();
        // Sets size and color from the relative index; the branches below may override the color.
        updatePaint(index - scroller.getItemIndex(), absOffset);
        // An offset of exactly zero means the row sits centered, so it is drawn only inside the
        // band between upperLimit and lowerLimit.
        if (Math.abs(absOffset) <= 0) {
            paint.setColor(getSelectedColor());
            canvas.save();
            canvas.translate(xOffset, 0);
            canvas.clipRect(paddingLeft, upperLimit, paddingRight, lowerLimit);
            drawText(canvas, item, itemY);
            canvas.restore();
        } else if (absOffset > 0 && absOffset < itemHeight) {
            paint.setColor(getSelectedColor());
            canvas.save();
            canvas.translate(xOffset, 0);
            canvas.clipRect(paddingLeft, upperLimit, paddingRight, lowerLimit);
            drawText(canvas, item, itemY);
            canvas.restore();

            paint.setColor(getUnselectedColor());
            canvas.save();
            canvas.clipRect(paddingLeft, lowerLimit, paddingRight, visibleBottom);
            drawText(canvas, item, itemY);
            canvas.restore();
        } else if (absOffset < 0 && absOffset > -itemHeight) {
            paint.setColor(getSelectedColor());
            canvas.save();
            canvas.translate(xOffset, 0);
            canvas.clipRect(paddingLeft, upperLimit, paddingRight, lowerLimit);
            drawText(canvas, item, itemY);
            canvas.restore();

            paint.setColor(getUnselectedColor());
            canvas.save();
            canvas.clipRect(paddingLeft, visibleTop, paddingRight, upperLimit);
            drawText(canvas, item, itemY);
            canvas.restore();
        } else {
            canvas.save();
            canvas.clipRect(paddingLeft, visibleTop, paddingRight, visibleBottom);
            drawText(canvas, item, itemY);
            canvas.restore();
        }
    }

    @Override
    public int getPrefHeight() {
        int dPadding = getPaddingTop() + getPaddingBottom();
        // Visible rows laid along a half circle give arc length itemHeight·n, so the diameter is
        // arc·2/π, e.g. 40·7·2/π ≈ 178, plus padding.
        return (int) (itemHeight *
                getVisibleItems() * 2 / Math.PI) + dPadding;
    }

    @Override
    public int getPrefVisibleItems() {
        // Inverse of getPrefHeight, truncated: 178·π/40/2 ≈ 6.99 gives 6.
        return (int) ((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) * Math.PI /
                itemHeight / 2);
    }

    @Override
    public int getPrefWidth() {
        int pWidth = super.getPrefWidth();
        int mr = (int) (itemHeight
                * getVisibleItems() * 2 / Math.PI);
        // mr is the same diameter used by getPrefHeight; its sine at a fixed angle widens the base
        // width.
        return pWidth + (int) (mr * Math.sin(0.06544984694978735));
    }

    private void drawText(Canvas canvas, CharSequence item, float itemY) {
        // Horizontal position is centerX moved by towardWidth; vertical position is centerY plus
        // the curved offset, minus baselineOffset.
        canvas.drawText(
                item,
                0,
                item.length(),
                centerX + towardWidth,
                centerY + itemY - baselineOffset, paint);
    }

    /**
     * 根据距离y轴中心点的范围计算文本大小
     */
    public float getTextSizeByRange(int range) {
        // distance ends up as |range|, whichever side of the center the row is on.
        int distance = 0;
        if (centerY + range < centerY) {
            distance = centerY - (centerY + range);
        } else {
            distance = (centerY + range) - centerY;
        }
        // Shrinks linearly by up to 40% at half the view height, e.g. size 40, height 200, range
        // 50 gives 40 - (50/100·40)·0.4 = 32.
        return getTextSize() - ((float) distance / (getHeight() / 2) * getTextSize()) * 0.4f;
    }

    public void updatePaint(int itemIndex, int range) {
        float textSize = getTextSizeByRange(range);
        paint.setTextSize(textSize);
        // itemIndex is the row's position relative to the current item; ±1 to ±4 get progressively
        // fainter colors, the same on both sides, and 0 or anything else gets the base color.
        switch (itemIndex) {
            case -1:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_60));
                break;
            case -2:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_40));
                break;
            case -3:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_20));
                break;
            case -4:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_10));
                break;
            case 1:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_60));
                break;
            case 2:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_40));
                break;
            case 3:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_20));
                break;
            case 4:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color_opacity_10));
                break;
            default:
                paint.setColor(ContextCompat.getColor(getContext(),
                        R.color.wheel_decrease_view_paint_color));
                break;
        }
    }
}
