// Part of the skin-support stand-in (skin.support.widget): reads the resource id an XML attribute points at, by name.
package skin.support.widget;

import android.util.AttributeSet;

public final class SkinAttrs {
    private SkinAttrs() { }

    public static int resourceId(AttributeSet attrs, String name) {
        if (attrs == null) return 0;
        for (int i = 0; i < attrs.getAttributeCount(); i++)
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeResourceValue(i, 0);
        return 0;
    }
}
