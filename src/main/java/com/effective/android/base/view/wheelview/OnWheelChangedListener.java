package com.effective.android.base.view.wheelview;

/**
 * Interface for wheel changing notifications
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldIndex the old index of item
     * @param newIndex the new index of item
     */
    void onChanged(WheelView wheel, int oldIndex, int newIndex);
}
