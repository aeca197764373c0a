/*
 * Colors the Android status bar and picks light or dark status-bar icons from a color's brightness
 * or a caller flag. The public setStatusBarColor overloads combine the private colorStatusBar,
 * which chooses a strategy by API level and device, with QMUIStatusBarHelper mode calls. Errors
 * inside colorStatusBar are caught and printed, so callers never see them.
 */
package com.effective.android.base.systemui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

/**
 * 状态栏工具类
 */
public class StatusbarHelper {

    /**
     * 设置状态栏颜色
     * <p>
     * 4.4 以下不处理；魅族和小米只设置透明状态栏；
     * 5.0 及以上直接设置状态栏颜色；4.4 通过 SystemBarTintManager 着色。
     *
     * @param activity
     * @param color    默认的颜色值
     */
    @TargetApi(19)
    private static void colorStatusBar(Activity activity, @ColorInt int color) {
        // Any exception from the window calls is caught below and only printed, so a failure can
        // leave the window partly configured without the caller knowing.
        try {
            int currentVersion = Build.VERSION.SDK_INT;
            if (currentVersion < 19) {
                return;
            }
            // On these devices the method only makes the status bar translucent and returns before
            // any color is applied, so the color argument has no effect there.
            if (QMUIDeviceHelper.isMeizu() || QMUIDeviceHelper.isMIUI()) {
                //魅族和小米版本
                Window window = activity.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //透明状态栏
                return;
            }
            if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                // These flags let content lay out behind the status bar, and setting them replaces
                // any system UI visibility flags set earlier on the decor view.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                if (currentVersion >= Build.VERSION_CODES.M && QMUIStatusBarHelper.supportTransclentStatusBar6()) {
                    // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    // added, or Window.setStatusBarColor has no visible effect.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
                window.setStatusBarColor(color);
            } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
                // API 19 and 20 lack Window.setStatusBarColor, so the bar is made translucent and
                // SystemBarTintManager is given the color to tint.
                Window window = activity.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
                systemBarTintManager.setStatusBarTintEnabled(true);
                systemBarTintManager.setStatusBarTintColor(color);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 是否接近白色
     * argb 各分量 >= 0.7 的就视为接近白色
     */
    public static boolean isNearWhiteColor(@ColorInt int color) {
        int alpha = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // 178.5 is 0.7 of 255, and with integer components this means each must be at least 179:
        // 0xFFB3B3B3 counts as near white, 0xFFB2B2B2 does not, nor does fully transparent white.
        return alpha >= 178.5 && r >= 178.5 && g >= 178.5 && b >= 178.5;
    }

    /**
     * 根据颜色深浅设置状态栏模式，设置成功后再设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        // The icon mode is set first, and the color is applied only if that call reports success;
        // otherwise nothing is colored.
        if (StatusbarHelper.isNearWhiteColor(color)) {
            boolean result = QMUIStatusBarHelper.setStatusBarLightMode(activity);
            if (result) {
                colorStatusBar(activity, color);
                // colorStatusBar can overwrite the decor view's visibility flags on API 21 and
                // above, so light mode is applied again afterward.
                QMUIStatusBarHelper.setStatusBarLightMode(activity);
            }
        } else {
            boolean result = QMUIStatusBarHelper.setStatusBarDarkMode(activity);
            if (result) {
                colorStatusBar(activity, color);
            }
        }
    }

    /**
     * @param activity
     * @param defaultColor  状态栏颜色
     * @param rootViewColor 用于判断状态栏深浅模式的颜色
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int defaultColor, @ColorInt int rootViewColor) {
        // Coloring comes first so the mode call afterward is not undone by colorStatusBar's flag
        // reset; rootViewColor only decides the mode, never the bar color.
        colorStatusBar(activity, defaultColor);
        if (StatusbarHelper.isNearWhiteColor(rootViewColor)) {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        }
    }

    /**
     * 手动设置状态栏颜色,默认的颜色值
     *
     * @param activity
     * @param color
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color, boolean statusIconDarkMode) {
        colorStatusBar(activity, color);
        // true selects light status-bar mode, meaning dark icons over the bar.
        if (statusIconDarkMode) {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        }
    }


    /**
     * 设置透明状态栏
     *
     * @param activity
     */
    public static void translucentStatusBar(Activity activity) {
        QMUIStatusBarHelper.translucent(activity);
    }


}
