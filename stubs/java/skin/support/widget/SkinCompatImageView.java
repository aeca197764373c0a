// Stand-in for skin-support's SkinCompatImageView (skin.support.widget): re-reads its image and background from the current skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupportable {
    private int srcRes, backgroundRes;

    public SkinCompatImageView(Context context) { this(context, null); }

    public SkinCompatImageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Ids come only from attributes on the layout tag, not from a style, unlike skin-support,
        // which reads styled attributes. An image or background set by a style is never re-skinned
        // here.
        srcRes = SkinAttrs.resourceId(attrs, "src");
        if (srcRes == 0) srcRes = SkinAttrs.resourceId(attrs, "srcCompat");
        backgroundRes = SkinAttrs.resourceId(attrs, "background");
        SkinCompatManager.register(this);
        applySkin();
    }

    @Override
    public void setImageResource(int resId) {
        srcRes = resId;
        super.setImageResource(resId);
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
            if (srcRes != 0) setImageDrawable(SkinCompatResources.getDrawable(getContext(), srcRes));
            if (backgroundRes != 0) setBackground(SkinCompatResources.getDrawable(getContext(), backgroundRes));
        } catch (RuntimeException ignored) {
        }
    }
}
