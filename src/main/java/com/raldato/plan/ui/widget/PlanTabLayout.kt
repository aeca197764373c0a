/*
 * Builds a row of tab items from a title array, keeps the selection in sync with a ViewPager, and
 * slides an indicator image under the selected tab. setTitle rebuilds the items and tags each one
 * with its index. A tap on an item pages vp and calls onTabChanged, and setupViewPager routes page
 * selections to onTabChanged as well. lastChild holds the shared selection, so only one item is
 * shown as selected.
 */
package com.raldato.plan.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.raldato.plan.R
import com.raldato.plan.ui.item.PlanFragmentTabItem

class PlanTabLayout : LinearLayout {
    /**
     * Stays null until setupViewPager runs; until then, tapping a tab only changes the highlight.
     */
    var vp: ViewPager? = null
    /**
     * The item last marked selected, which onTabChanged deselects before marking the new one.
     */
    var lastChild: PlanFragmentTabItem? = null;

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_plan_tab, this)
    }
    fun onTabChanged(position: Int) {
        // Positions beyond the current item count are ignored.
        if (findViewById<LinearLayout>(R.id.tab_container).childCount > position) {
            val current = findViewById<LinearLayout>(R.id.tab_container).getChildAt(position) as PlanFragmentTabItem
            // A tap can deliver the same position twice, once from the page listener and once from
            // the direct call, so a repeat is skipped.
            if (current == lastChild) return;
            lastChild?.onSelect(false)
            current.onSelect(true)
            lastChild = current;
            // Center the indicator under the selected tab's text once layout is done
            findViewById<LinearLayout>(R.id.tab_container).post {
                // Worked example: with current.left at 200, a tvTab width of 80 and an indicator
                // width of 20, the translation is 200 + 40 - 10 = 230.
                findViewById<ImageView>(R.id.tab_indicator).translationX =
                        (current.left + current.tvTab.width / 2).toFloat() - findViewById<ImageView>(R.id.tab_indicator).width / 2;
            }
        }
    }

    fun setSpecialTabShow(index: Int, show: Boolean) {
        // Out-of-range indexes are ignored; GONE also takes the item out of the row's layout.
        if (index < findViewById<LinearLayout>(R.id.tab_container).childCount) {
            findViewById<LinearLayout>(R.id.tab_container).getChildAt(index).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun setTitle(mutableList: Array<String>) {
        findViewById<LinearLayout>(R.id.tab_container).removeAllViews()
        var index = 0;
        mutableList.forEach { title ->
            val item = PlanFragmentTabItem(context)
            // The tag stores the position so the click handler knows which page to open.
            item.tag = index++
            findViewById<LinearLayout>(R.id.tab_container).addView(item)
            item.setText(title)
            item.setOnClickListener {
                (it.tag as? Int)?.let { idx ->
                    vp?.currentItem = idx
                    onTabChanged(idx)
                }
            }
        }
        // Selects the first tab after a rebuild; with an empty array, nothing is selected.
        onTabChanged(0)
    }

    fun setupViewPager(viewPager: ViewPager) {
        vp = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                onTabChanged(position)
            }

        })

    }


}
