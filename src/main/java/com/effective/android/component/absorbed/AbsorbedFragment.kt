/*
 * Hosts a two-page tab screen. A pager's adapter builds each page by reflection from the
 * FragmentType entry at that position, and takes each tab title from the same enum. A tab layout
 * is then bound to the pager. The enum's declaration order is what ties page positions to fragment
 * classes and titles.
 */
package com.effective.android.component.absorbed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.view.pager.SafeViewPager
import com.effective.android.component.absorbed.view.ClockScreenFragment
import com.effective.android.component.absorbed.view.TomatoClockFragment
import com.effective.android.component.absorbed.view.TopTabLayout

class AbsorbedFragment : BaseFragment() {

    companion object {
        const val TAG = "AbsorbedFragment"
        const val TOMATO_CLOCK_INDEX = 0
        const val CLOCK_SCREEN_INDEX = 1
        const val LOCK_PHONE_INDEX = 2
    }

    enum class FragmentType constructor(
        private val index: Int,
        val fragmentClass: Class<*>,
        @StringRes private val title: Int
    ) {

        TomatoClock(TOMATO_CLOCK_INDEX, TomatoClockFragment::class.java, R.string.absorbed_tomato_clock),
        ClockScreen(CLOCK_SCREEN_INDEX, ClockScreenFragment::class.java, R.string.absorbed_clock_screen);

        companion object {
            fun getTitle(context: Context, index: Int): String {
                // Looks the entry up by its declaration order, not by its index field. Any
                // position outside 0 until 2 returns an empty string instead of throwing.
                return if (index in 0 until values().count()) {
                    context.getString(values()[index].title)
                } else ""
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_absorbed_layout
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SafeViewPager>(R.id.viewpager).apply {
            // With this behaviour, only the visible page is moved to the resumed state; off-screen
            // pages stay started.
            adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    // Fixed at 2, matching the two FragmentType entries. getItem indexes values()
                    // by position, so a count above the number of entries would throw.
                    return 2
                }

                override fun getItem(position: Int): Fragment {
                    try {
                        // newInstance needs a public no-argument constructor. If it fails with
                        // either caught exception, the page falls back to a ClockScreenFragment.
                        // The cast throws ClassCastException for a class outside BaseFragment.
                        return  (FragmentType.values()[position]).fragmentClass.newInstance() as BaseFragment
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                    return ClockScreenFragment()
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    // Returns null while this fragment is not attached to a context.
                    return this@AbsorbedFragment.context?.let { FragmentType.getTitle(it, position) }
                }
            }
        }
        view.findViewById<TopTabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById<SafeViewPager>(R.id.viewpager))
    }
}
