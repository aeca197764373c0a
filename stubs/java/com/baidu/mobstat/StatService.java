// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat): keeps the settings the app passes, sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private static boolean authorized, debugOn, started;
    private static String channel;

    public static void setAuthorizedState(Context context, boolean state) { authorized = state; }

    public static void setAppChannel(Context context, String ch, boolean saveChannel) { channel = ch; }

    public static void setDebugOn(boolean on) { debugOn = on; }

    public static void start(Context context) { started = true; }

    public static boolean isAuthorized() { return authorized; }

    public static boolean isDebugOn() { return debugOn; }

    public static boolean isStarted() { return started; }

    public static String getAppChannel() { return channel; }
}
