// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.utils): unit and text helpers.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

public abstract class Utils {
    /**
     * Defaults to the system density, so dp convert before init; the library returns dp unchanged
     * until init has run.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) { density = context.getResources().getDisplayMetrics().density; }

    public static float convertDpToPixel(float dp) { return dp * density; }

    public static int getSDKInt() { return Build.VERSION.SDK_INT; }

    public static int calcTextWidth(Paint paint, String text) { return (int) paint.measureText(text); }

    public static int calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    public static float getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Draws text so that the point at (anchor.x, anchor.y) of its box (fractions) lies on (x, y), turned by angleDegrees. */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor, float angleDegrees) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float w = paint.measureText(text), h = fm.descent - fm.ascent;
        c.save();
        c.translate(x, y);
        if (angleDegrees != 0f) c.rotate(angleDegrees);
        c.drawText(text, -w * anchor.x, -h * anchor.y - fm.ascent, paint);
        c.restore();
        paint.setTextAlign(align);
    }
}
