// Stand-in for skin-support-appcompat's SkinAppCompatDelegateImpl (androidx.appcompat.app): one AppCompat delegate per
// activity, dropped when the activity is destroyed (the Skin* widgets apply the skin themselves, so no inflater
// factory of its own is needed).
package androidx.appcompat.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.IdentityHashMap;
import java.util.Map;

public class SkinAppCompatDelegateImpl {
    private static final Map<Activity, AppCompatDelegate> delegates = new IdentityHashMap<>();
    private static final Application.ActivityLifecycleCallbacks cleanup = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { synchronized (delegates) { delegates.remove(a); } }
    };
    private static Application registered;

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        synchronized (delegates) {
            Application app = activity.getApplication();
            if (app != null && app != registered) {
                app.registerActivityLifecycleCallbacks(cleanup);
                registered = app;
            }
            AppCompatDelegate d = delegates.get(activity);
            if (d == null) delegates.put(activity, d = AppCompatDelegate.create(activity, callback));
            return d;
        }
    }
}
