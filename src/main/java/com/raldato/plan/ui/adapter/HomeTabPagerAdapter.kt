/*
 * Pages are the stored fragment list, indexed by position. The 1 selects FragmentPagerAdapter's
 * resume-only-current-fragment behavior, and the list is kept by reference.
 */
package com.raldato.plan.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomeTabPagerAdapter(fm: FragmentManager, fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, 1) {
    private val mFragments: List<Fragment>

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    init {
        mFragments = fragments
    }
}
