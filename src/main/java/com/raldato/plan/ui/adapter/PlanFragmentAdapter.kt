package com.raldato.plan.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.effective.android.base.fragment.BaseFragment

/**
 * Pages of the plan tab. Inserting or removing a page changes the list the caller passed in; pages
 * are keyed by fragment, not by position, so an inserted page is added rather than mistaken for the
 * one that was at its index.
 */
class PlanFragmentAdapter(fm: FragmentManager, private val fragments: MutableList<BaseFragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getItemPosition(item: Any): Int {
        val index = fragments.indexOf(item)
        return if (index < 0) PagerAdapter.POSITION_NONE else index
    }

    fun insertFragment(index: Int, fragment: BaseFragment) {
        fragments.add(index, fragment)
        notifyDataSetChanged()
    }

    fun removeFragment(index: Int) {
        fragments.removeAt(index)
        notifyDataSetChanged()
    }
}
