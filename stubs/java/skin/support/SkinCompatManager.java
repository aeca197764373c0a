// Stand-in for skin-support's SkinCompatManager (skin.support): loads a skin and tells the live Skin* views to re-apply it.
// Strategies: ASSETS = a skin package (an APK of resources) at assets/skins/<name>, whose resources replace the app's
// by name; BUILD_IN = the app's own resources named <name>_<skinName>. restoreDefaultTheme() goes back to the app's.
package skin.support;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    /**
     * Only these three strategies exist in this stub. Any strategy value other than NONE or
     * BUILD_IN is loaded as an asset skin, including values that skin-support handles with its
     * other loaders.
     */
    public static final int SKIN_LOADER_STRATEGY_NONE = -1, SKIN_LOADER_STRATEGY_ASSETS = 0, SKIN_LOADER_STRATEGY_BUILD_IN = 1;
    private static volatile SkinCompatManager instance;
    private static final Set<SkinCompatSupportable> views = Collections.newSetFromMap(new WeakHashMap<SkinCompatSupportable, Boolean>());
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String curSkinName = "";

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }

    private SkinCompatManager(Context c) { context = c.getApplicationContext(); }

    public static SkinCompatManager init(Context context) {
        if (instance == null) {
            synchronized (SkinCompatManager.class) {
                if (instance == null) instance = new SkinCompatManager(context);
            }
        }
        return instance;
    }

    public static SkinCompatManager getInstance() { return instance; }

    public String getCurSkinName() { return curSkinName; }

    public void loadSkin(String skinName, SkinLoaderListener listener) { loadSkin(skinName, listener, SKIN_LOADER_STRATEGY_ASSETS); }

    /** Loads off the main thread; the listener and the views hear of it on the main thread. */
    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        if (listener != null) listener.onStart();
        new Thread(() -> {
            String error = null;
            try {
                if (TextUtils.isEmpty(skinName) || strategy == SKIN_LOADER_STRATEGY_NONE) SkinCompatResources.reset();
                else if (strategy == SKIN_LOADER_STRATEGY_BUILD_IN) SkinCompatResources.useBuildIn(context, skinName);
                else loadAssetSkin(skinName);
            } catch (Exception e) {
                error = e.getMessage() == null ? e.toString() : e.getMessage();
            }
            String err = error;
            main.post(() -> {
                // The chosen skin name is kept only in memory here. skin-support also saves it in
                // its preferences so that a later app start can load the same skin again, and this
                // stub never does that.
                if (err == null) curSkinName = skinName == null ? "" : skinName;
                if (err == null) notifyUpdateSkin();
                if (listener != null) { if (err == null) listener.onSuccess(); else listener.onFailed(err); }
            });
        }, "skin-loader").start();
    }

    private void loadAssetSkin(String name) throws Exception {
        File dir = new File(context.getFilesDir(), "skins"), file = new File(dir, name);
        dir.mkdirs();
        try (InputStream in = context.getAssets().open("skins/" + name); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (info == null) throw new IllegalStateException("not a skin package: " + name);
        AssetManager am = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, file.getAbsolutePath());
        Resources base = context.getResources();
        SkinCompatResources.useSkin(new Resources(am, base.getDisplayMetrics(), base.getConfiguration()), info.packageName);
    }

    public void restoreDefaultTheme() { loadSkin("", null, SKIN_LOADER_STRATEGY_NONE); }

    public static void register(SkinCompatSupportable view) { synchronized (views) { views.add(view); } }

    public void notifyUpdateSkin() {
        SkinCompatSupportable[] live;
        synchronized (views) { live = views.toArray(new SkinCompatSupportable[0]); }
        for (SkinCompatSupportable v : live) v.applySkin();
    }
}
