/*
 * Names nine anchor positions: three columns crossed with three rows.
 */
package com.effective.android.base.view.scalableVideoView;

public enum PivotPoint {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,

    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,

    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
