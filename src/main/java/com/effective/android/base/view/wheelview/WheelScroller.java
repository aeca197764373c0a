/*
 * Keeps a WheelView's scroll position, turns touches into drags, flings and snaps, and tells the
 * wheel when it comes to rest. WheelView forwards onTouchEvent and computeScroll here and reads
 * getItemIndex/getItemOffset while drawing. position stays clamped between 0 and (count - 1) *
 * itemHeight. After each fling or snap, settle fixes position on an exact entry and reports the
 * old and new settledIndex through notifyChanged.
 */
package com.effective.android.base.view.wheelview;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Scroll state of a WheelView: a pixel position where entry i rests at i * itemHeight.
 */
public class WheelScroller {

    private final WheelView wheel;
    private final Scroller scroller;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker tracker;
    private float lastY;
    private int position;
    /**
     * Entry of the last rest, used as the old index when the next rest is reported.
     */
    private int settledIndex;

    WheelScroller(WheelView wheel) {
        this.wheel = wheel;
        scroller = new Scroller(wheel.getContext());
        ViewConfiguration vc = ViewConfiguration.get(wheel.getContext());
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * The entry nearest to the selection band.
     */
    public int getItemIndex() {
        int max = Math.max(0, wheel.getItemCount() - 1);
        // Rounds to the nearest entry: with itemHeight 100, position 260 gives index 3 and an
        // offset of -40.
        return Math.max(0, Math.min(max, Math.round(position / (float) wheel.itemHeight)));
    }

    /**
     * Distance past the selected entry, between about -itemHeight/2 and itemHeight/2.
     */
    public int getItemOffset() {
        return position - getItemIndex() * wheel.itemHeight;
    }

    int getSettledIndex() {
        return settledIndex;
    }

    /**
     * Jumps without notifying; settledIndex moves too, so a later settle does not report this
     * jump.
     */
    void jumpTo(int index) {
        scroller.forceFinished(true);
        position = index * wheel.itemHeight;
        settledIndex = index;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (wheel.getParent() != null) {
                    // Keeps scrolling parents from taking over the gesture.
                    wheel.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up (smaller y) raises position and shows later entries.
                moveTo(position + Math.round(lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system maximum.
                tracker.computeCurrentVelocity(1000, maxFling);
                float velocity = tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                int max = maxPosition();
                if (Math.abs(velocity) > minFling) {
                    // The sign is flipped because a downward finger fling must lower position; the
                    // landing point is then moved to an entry boundary.
                    scroller.fling(0, position, 0, (int) -velocity, 0, 0, 0, max);
                    scroller.setFinalY(snap(scroller.getFinalY()));
                } else {
                    // A slow release just slides to the nearest entry.
                    scroller.startScroll(0, position, 0, snap(position) - position);
                }
                wheel.postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Driven by the wheel's computeScroll each frame until the animation ends.
            moveTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            } else {
                wheel.postInvalidateOnAnimation();
            }
        }
    }

    private void settle() {
        int old = settledIndex;
        settledIndex = getItemIndex();
        position = settledIndex * wheel.itemHeight;
        wheel.invalidate();
        wheel.notifyChanged(old, settledIndex);
    }

    private void moveTo(int newPosition) {
        // Clamps to [0, maxPosition]; with no entries both bounds are 0.
        position = Math.max(0, Math.min(maxPosition(), newPosition));
        wheel.invalidate();
    }

    private int maxPosition() {
        return Math.max(0, wheel.getItemCount() - 1) * wheel.itemHeight;
    }

    private int snap(int pos) {
        int max = maxPosition();
        return Math.max(0, Math.min(max, Math.round(pos / (float) wheel.itemHeight) * wheel.itemHeight));
    }
}
