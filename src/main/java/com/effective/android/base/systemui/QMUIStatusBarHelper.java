package com.effective.android.base.systemui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar icon mode (dark icons for light backgrounds) and the translucent status bar.
 */
public class QMUIStatusBarHelper {

    /**
     * Dark status bar icons; false where the system cannot do it (before Android 6.0).
     */
    public static boolean setStatusBarLightMode(Activity activity) {
        return setLightIcons(activity, false);
    }

    /**
     * Light status bar icons; false before Android 6.0.
     */
    public static boolean setStatusBarDarkMode(Activity activity) {
        return setLightIcons(activity, true);
    }

    private static boolean setLightIcons(Activity activity, boolean light) {
        if (activity == null || !supportTransclentStatusBar6()) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return true;
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void translucent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Whether a transparent status bar can carry dark icons (Android 6.0 and later).
     */
    public static boolean supportTransclentStatusBar6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
