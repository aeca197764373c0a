// Stand-in for AMPS's AMPSSplashAd (xyz.adscope.amps.ad.splash): no ad is ever filled; loadAd reports a no-fill error on the main looper.
package xyz.adscope.amps.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

public class AMPSSplashAd {
    private final AMPSSplashLoadEventListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public AMPSSplashAd(Activity activity, AMPSRequestParameters parameters, AMPSSplashLoadEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (!destroyed && listener != null) listener.onAmpsAdFailed(new AMPSError(AMPSError.CODE_NO_FILL, "no ad filled"));
        });
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show(ViewGroup container) { }

    public void destroy() { destroyed = true; main.removeCallbacksAndMessages(null); }
}
