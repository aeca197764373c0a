// Stand-in for skin-support-appcompat's SkinAppCompatDelegateImpl (androidx.appcompat.app): one AppCompat delegate per
// activity (the Skin* widgets apply the skin themselves, so no inflater factory of its own is needed).
package androidx.appcompat.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinAppCompatDelegateImpl {
    private static final Map<Activity, AppCompatDelegate> delegates = new WeakHashMap<>();

    public static synchronized AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        AppCompatDelegate d = delegates.get(activity);
        if (d == null) delegates.put(activity, d = AppCompatDelegate.create(activity, callback));
        return d;
    }
}
