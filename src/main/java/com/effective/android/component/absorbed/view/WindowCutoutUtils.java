/*
 * Copies a display-cutout mode into window layout params, controlling how the window handles
 * screen cutouts.
 */
package com.effective.android.component.absorbed.view;

import android.view.WindowManager;

public final class WindowCutoutUtils {

    public static void setDisplayCutoutMode(WindowManager.LayoutParams params, int displayCutoutMode) {
        params.layoutInDisplayCutoutMode = displayCutoutMode;
    }
}
