// Stand-in for the AdScope AMPS ad SDK entry (xyz.adscope.amps): init always succeeds (on the main looper); no ad is ever filled.
package xyz.adscope.amps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import xyz.adscope.amps.init.AMPSInitConfig;
import xyz.adscope.amps.init.inter.IAMPSInitCallback;

public class AMPSSDK {
    private static volatile AMPSInitConfig config;

    public static void init(Context context, AMPSInitConfig initConfig, IAMPSInitCallback callback) {
        config = initConfig;
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::successCallback);
    }

    public static boolean isInit() { return config != null; }
}
