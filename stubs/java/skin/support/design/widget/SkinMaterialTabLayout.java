// Stand-in for skin-support-design's SkinMaterialTabLayout (skin.support.design.widget): a material TabLayout whose
// indicator and tab text colours follow the current skin.
package skin.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinAttrs;
import skin.support.widget.SkinCompatSupportable;

public class SkinMaterialTabLayout extends TabLayout implements SkinCompatSupportable {
    private final int indicatorRes, textRes, selectedTextRes;

    public SkinMaterialTabLayout(Context context) { this(context, null); }

    public SkinMaterialTabLayout(Context context, AttributeSet attrs) { this(context, attrs, com.google.android.material.R.attr.tabStyle); }

    public SkinMaterialTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only colours written on the layout tag itself are found, not those from a style or
        // theme. skin-support reads styled attributes, so here a style's tab colours are never
        // re-skinned.
        indicatorRes = SkinAttrs.resourceId(attrs, "tabIndicatorColor");
        textRes = SkinAttrs.resourceId(attrs, "tabTextColor");
        selectedTextRes = SkinAttrs.resourceId(attrs, "tabSelectedTextColor");
        SkinCompatManager.register(this);
        applySkin();
    }

    @Override
    public void applySkin() {
        try {
            Context c = getContext();
            if (indicatorRes != 0) setSelectedTabIndicatorColor(SkinCompatResources.getColor(c, indicatorRes));
            ColorStateList text = textRes != 0 ? SkinCompatResources.getColorStateList(c, textRes) : getTabTextColors();
            if (selectedTextRes != 0 && text != null)
                setTabTextColors(text.getDefaultColor(), SkinCompatResources.getColor(c, selectedTextRes));
            else if (textRes != 0) setTabTextColors(text);
        } catch (RuntimeException ignored) {
        }
    }
}
