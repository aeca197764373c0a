/*
 * Answers questions about the device from its configuration and build values; isMIUI reads a
 * system property by reflection once and keeps the answer for the process.
 */
package com.effective.android.base.systemui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Device and ROM checks used to pick the status bar handling.
 */
public class QMUIDeviceHelper {

    private static Boolean sIsMIUI;

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout: large and xlarge screens count as tablets, small
        // and normal do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isMeizu() {
        return containsIgnoreCase(Build.MANUFACTURER, "meizu") || containsIgnoreCase(Build.DISPLAY, "flyme");
    }

    /**
     * MIUI sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMIUI() {
        if (sIsMIUI == null) {
            sIsMIUI = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
        }
        return sIsMIUI;
    }

    private static boolean containsIgnoreCase(String text, String part) {
        // Only the text is lower-cased, so part must already be lower case; a null build value
        // matches nothing.
        return text != null && text.toLowerCase().contains(part);
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is reached by reflection; any failure yields null, which isMIUI
            // reads as not MIUI.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
