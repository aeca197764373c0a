// Stand-in for chrisbanes PhotoView (com.github.chrisbanes.photoview): an ImageView that fits its image to the view,
// zooms with pinch and double tap (between the minimum, medium and maximum scale) and pans the zoomed image.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix base = new Matrix(), supp = new Matrix(), draw = new Matrix();
    private float minScale = 1f, midScale = 1.75f, maxScale = 3f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) { this(context, null); }

    public PhotoView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float s = getScale(), f = d.getScaleFactor();
                if ((s < maxScale || f < 1f) && (s > minScale * 0.75f || f > 1f)) {
                    f = Math.max(minScale * 0.75f / s, Math.min(f, maxScale / s));
                    supp.postScale(f, f, d.getFocusX(), d.getFocusY());
                    apply();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float s = getScale();
                // A double tap jumps straight to the next zoom level here, unlike PhotoView, which
                // animates the change.
                setScale(s < midScale - 0.01f ? midScale : s < maxScale - 0.01f ? maxScale : minScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                supp.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    /**
     * Zoom levels are stored here without any ordering check, unlike PhotoView, which throws
     * IllegalArgumentException unless minimum < medium < maximum.
     */
    public void setMinimumScale(float s) { minScale = s; if (getScale() < s) setScale(s); }
    public void setMediumScale(float s) { midScale = s; }
    public void setMaximumScale(float s) { maxScale = s; }
    public float getMinimumScale() { return minScale; }
    public float getMediumScale() { return midScale; }
    public float getMaximumScale() { return maxScale; }

    /** The zoom relative to the fitted image. */
    public float getScale() {
        float[] v = new float[9];
        supp.getValues(v);
        return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
    }

    public void setScale(float s) { setScale(s, getWidth() / 2f, getHeight() / 2f); }

    /**
     * An out-of-range scale is clamped to the minimum–maximum range here, unlike PhotoView, which
     * throws IllegalArgumentException for it.
     */
    public void setScale(float s, float focusX, float focusY) {
        float f = Math.max(minScale, Math.min(s, maxScale)) / getScale();
        supp.postScale(f, f, focusX, focusY);
        apply();
    }

    /**
     * The requested scale type is ignored here, and the image always stays fitted and centred.
     * PhotoView instead applies the given type, such as CENTER_CROP, to the fitted image.
     */
    @Override
    public void setScaleType(ScaleType t) { }

    @Override
    public void setImageDrawable(Drawable d) { super.setImageDrawable(d); reset(); }

    @Override
    public void setImageResource(int id) { super.setImageResource(id); reset(); }

    @Override
    public void setImageURI(Uri uri) { super.setImageURI(uri); reset(); }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) reset();
        return changed;
    }

    private void reset() {
        if (supp == null) return; // called by ImageView's constructor, before the fields exist
        Drawable d = getDrawable();
        base.reset();
        supp.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()),
                    Matrix.ScaleToFit.CENTER);
            if (minScale != 1f) supp.setScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
        }
        apply();
    }

    /** Keeps the image over the view: centred when smaller than it, edge to edge when larger. */
    private void apply() {
        Drawable d = getDrawable();
        draw.set(base);
        draw.postConcat(supp);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(r);
            float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
            float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
            supp.postTranslate(dx, dy);
            draw.postTranslate(dx, dy);
        }
        setImageMatrix(draw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getDrawable() == null) return super.onTouchEvent(e);
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
        boolean zoomed = getScale() > minScale + 0.01f;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(zoomed || scaleDetector.isInProgress());
        if (e.getActionMasked() == MotionEvent.ACTION_UP && getScale() < minScale) setScale(minScale);
        return true;
    }
}
