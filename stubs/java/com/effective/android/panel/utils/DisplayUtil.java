// Stand-in for PanelSwitchHelper's DisplayUtil (com.effective.android.panel.utils).
package com.effective.android.panel.utils;

import android.content.Context;

public class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
