/*
 * Provides a tab view that inflates item_plan_tab into itself and keeps its TextView. onSelect
 * switches between a selected style (24 sp, selected colour, asset font) and an unselected style
 * (18 sp, unselected colour, default typeface).
 */
package com.raldato.plan.ui.item

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.raldato.plan.R

class PlanFragmentTabItem(context: Context?) : LinearLayout(context) {

    var tvTab: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.item_plan_tab, this)
        tvTab = findViewById(R.id.tv_tab)
    }

    fun onSelect(selected: Boolean) {
        if (selected) {
            tvTab.textSize = 24f
            tvTab.setTextColor(context.resources.getColor(R.color.plan_tab_selected))
            // Loads the font from assets on every selection; createFromAsset throws if the file is
            // missing from assets.
            val typeface = Typeface.createFromAsset(context?.assets, "AlibabaPuHuiTi-2-95-ExtraBold.ttf")
            tvTab.typeface = typeface
        } else {
            tvTab.textSize = 18f
            tvTab.setTextColor(context.resources.getColor(R.color.plan_tab_unselect))
            // A null typeface resets the tab to the default font.
            tvTab.typeface = null
        }
    }

    fun setText(title: String) {
        tvTab.text = title
    }
}
