/*
 * Shows a tab icon that takes the active skin's primary color as a tint while selected and has no
 * tint otherwise. setData loads the drawable through SkinCompatResources, so it comes from the
 * current skin. Both setData and setSelected end by calling applySkin, so the tint keeps up with
 * isSelected.
 */
package com.raldato.plan.ui.widget.skin

import android.content.Context
import android.util.AttributeSet
import com.raldato.plan.R
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatImageView

/**
 * tab按钮的图标
 */
class SkinTabImageView : SkinCompatImageView {
    var mResId: Int? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun applySkin() {
        super.applySkin()
        if (isSelected) {
            setColorFilter(SkinCompatResources.getColor(context, R.color.colorPrimary))
        } else {
            clearColorFilter()
        }
    }

    fun setData(resId: Int?) {
        mResId = resId
        // A null id keeps the previous drawable and skips re-tinting entirely.
        if (mResId == null) {
            return
        }
        mResId?.let {
            findViewById<SkinTabImageView>(R.id.iv_home_tab).setImageDrawable(
                SkinCompatResources.getDrawable(getContext(), it)
            )
        }
        findViewById<SkinTabImageView>(R.id.iv_home_tab).applySkin()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findViewById<SkinTabImageView>(R.id.iv_home_tab).applySkin()
    }
}
