// Stand-in for skin-support's SkinCompatLinearLayout (skin.support.widget): re-reads its background from the current skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatLinearLayout extends LinearLayout implements SkinCompatSupportable {
    private int backgroundRes;

    public SkinCompatLinearLayout(Context context) { this(context, null); }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SkinCompatLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a background written on the layout tag is found. A background from a style stays
        // unskinned, unlike in skin-support.
        backgroundRes = SkinAttrs.resourceId(attrs, "background");
        SkinCompatManager.register(this);
        applySkin();
    }

    @Override
    public void setBackgroundResource(int resId) {
        backgroundRes = resId;
        super.setBackgroundResource(resId);
        applySkin();
    }

    @Override
    public void applySkin() {
        try {
            if (backgroundRes != 0) setBackground(SkinCompatResources.getDrawable(getContext(), backgroundRes));
        } catch (RuntimeException ignored) {
        }
    }
}
