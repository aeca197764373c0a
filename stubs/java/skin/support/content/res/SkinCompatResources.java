// Stand-in for skin-support's SkinCompatResources (skin.support.content.res): colours and drawables of the loaded
// skin (same resource name in the skin package, or <name>_<skin> in the app), the app's own when there is no skin or no match.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SkinCompatResources {
    private static volatile Resources skinResources;
    private static volatile String skinPackage, buildInSuffix;

    public static synchronized void reset() { skinResources = null; skinPackage = null; buildInSuffix = null; }

    public static synchronized void useSkin(Resources res, String pkg) { skinResources = res; skinPackage = pkg; buildInSuffix = null; }

    public static synchronized void useBuildIn(Context context, String skinName) {
        skinResources = context.getApplicationContext().getResources();
        skinPackage = context.getPackageName();
        buildInSuffix = "_" + skinName;
    }

    /** The id of the skin's counterpart of resId in skinResources, or 0. */
    private static int target(Context c, int resId) {
        Resources skin = skinResources;
        if (skin == null || resId == 0) return 0;
        try {
            Resources app = c.getResources();
            String name = app.getResourceEntryName(resId) + (buildInSuffix == null ? "" : buildInSuffix);
            return skin.getIdentifier(name, app.getResourceTypeName(resId), skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public static int getColor(Context c, int resId) {
        int t = target(c, resId);
        return t != 0 ? skinResources.getColor(t, null) : ContextCompat.getColor(c, resId);
    }

    public static ColorStateList getColorStateList(Context c, int resId) {
        int t = target(c, resId);
        return t != 0 ? skinResources.getColorStateList(t, null) : ContextCompat.getColorStateList(c, resId);
    }

    public static Drawable getDrawable(Context c, int resId) {
        int t = target(c, resId);
        return t != 0 ? skinResources.getDrawable(t, null) : ContextCompat.getDrawable(c, resId);
    }
}
