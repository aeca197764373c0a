// Stand-in for skin-support's SkinCompatTextView (skin.support.widget): re-reads its text colour and background from the current skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class SkinCompatTextView extends AppCompatTextView implements SkinCompatSupportable {
    private int textColorRes, backgroundRes;

    public SkinCompatTextView(Context context) { this(context, null); }

    public SkinCompatTextView(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.textViewStyle); }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColorRes = SkinAttrs.resourceId(attrs, "textColor");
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
            // Only the text colour and background are re-skinned here. skin-support's text view
            // also re-skins the hint colour and compound drawables, which stay as they were
            // inflated in this stub.
            if (textColorRes != 0) setTextColor(SkinCompatResources.getColorStateList(getContext(), textColorRes));
            if (backgroundRes != 0) setBackground(SkinCompatResources.getDrawable(getContext(), backgroundRes));
        } catch (RuntimeException ignored) {
        }
    }
}
