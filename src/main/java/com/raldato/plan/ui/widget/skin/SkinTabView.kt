/*
 * Builds a tab button by inflating item_home_tab into this RelativeLayout. Every constructor runs
 * initView, so the child views exist before setData looks them up. setData records the title,
 * passes the drawable id to the SkinTabImageView child and writes the title into the
 * SkinCompatTextView child.
 */
package com.raldato.plan.ui.widget.skin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import com.raldato.plan.R
import skin.support.widget.SkinCompatTextView

/**
 * tab按钮
 */
class SkinTabView : RelativeLayout {
    var mTitle: String? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.item_home_tab, this)
    }

     /**
      * Call this only after construction, because iv_home_tab and tv_tab_title come from the
      * inflated item_home_tab layout.
      */
     fun setData( title:String,@DrawableRes  resId: Int) {
        mTitle = title
        val tab: SkinTabImageView = findViewById<SkinTabImageView>(R.id.iv_home_tab)
        tab.setData(resId)
        val titleTv: SkinCompatTextView = findViewById<SkinCompatTextView>(R.id.tv_tab_title)
        titleTv.setText(title)
    }

}
