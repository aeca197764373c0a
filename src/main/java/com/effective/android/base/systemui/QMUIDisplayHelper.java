package com.effective.android.base.systemui;

import android.content.Context;

public class QMUIDisplayHelper {

    /**
     * Width in pixels of the display area the app's resources describe.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
