// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.utils): a point, also used as a text anchor.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x, y;

    public MPPointF() { }

    public MPPointF(float x, float y) { this.x = x; this.y = y; }

    public static MPPointF getInstance(float x, float y) { return new MPPointF(x, y); }

    public static void recycleInstance(MPPointF p) { }
}
