/*
 * Hosts the plan tabs in a ViewPager. The today and whole pages are always present, and an
 * organization page sits at index 1 only while the view model reports a non-empty group list.
 * onViewCreated builds the pager with two pages, and initViewModel then observes the group list,
 * inserting or removing the middle page and its titles to match. The selected tab is saved to
 * shared preferences on stop and restored after each group update, while syncMyGroupForInvite
 * makes the next update jump to page 1.
 */
package com.raldato.plan.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.raldato.plan.R
import com.raldato.plan.ui.activity.PlanForOtherActivity
import com.raldato.plan.ui.adapter.PlanFragmentAdapter
import com.raldato.plan.ui.dialog.SelectPlanTypeDialog
import com.raldato.plan.vm.PlanFragmentVM
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.util.SharePreferencesUtil
import kotlinx.android.synthetic.main.fragment_plan_layout.*

class PlanFragment : BaseVmFragment<PlanFragmentVM>() {
    /**
     * 用来绑定标签和内容区域
     */
    private val fragments: MutableList<BaseFragment> = mutableListOf(
            PlanTodayFragment(),
            PlanAllFragment()
    )
    // Built on first access, and orEmpty gives an empty title if the fragment has no context at
    // that moment. These are the titles for the two-page layout.
    private val titles by lazy {
        mutableListOf(
                context?.getString(R.string.planfragment_today).orEmpty(),
                context?.getString(R.string.planfragment_whole).orEmpty()
        )
    }
    // Titles for the three-page layout, with the organization tab in the middle.
    private val titles2 by lazy {
        mutableListOf(
                context?.getString(R.string.planfragment_today).orEmpty(),
                context?.getString(R.string.planfragment_team).orEmpty(),
                context?.getString(R.string.planfragment_whole).orEmpty()
        )
    }

    // Index of the selected page. onPageSelected keeps it current and onStop saves it.
    private var currentTab = 0

    // When true, the next group update selects page 1 and clears the flag.
    var isFromInvite = false

    var adapter: PlanFragmentAdapter? = null

    override fun getViewModel(): Class<PlanFragmentVM> {
        return PlanFragmentVM::class.java
    }

    private fun initViewModel() {
        // Read once, and a missing value or no activity gives 0.
        val index = activity?.let { SharePreferencesUtil.getInt(it, "last_plan_fragment_index", 0) }
                ?: 0
        viewModel.planGroupOrgLd().observe(this@PlanFragment, androidx.lifecycle.Observer { groupOrgList ->
            if (groupOrgList.size > 0) {
                // The count check means insertion happens only from the two-page state, so
                // repeated non-empty updates find three pages and skip it.
                if (adapter?.count == 2) {
                    planTabLayout.setTitle(titles2.toTypedArray())
                    adapter?.insertFragment(1, PlanOrganizationFragment())
                }
                // setGroupData runs only when index 1 of fragments holds a
                // PlanOrganizationFragment.
                fragments[1].let {
                    if (it is PlanOrganizationFragment) {
                        it.setGroupData(groupOrgList)
                    }
                }
            } else {
                // Removal likewise happens only from the three-page state.
                if (adapter?.count == 3) {
                    adapter?.removeFragment(1)
                    planTabLayout.setTitle(titles.toTypedArray())
                }
            }
            if (isFromInvite) {
                plan_viewpage.currentItem = 1
                isFromInvite = false
            } else if (index < (adapter?.count ?: 0) && index > 0) {
                // The saved index is applied only if it lies between 1 and one less than the page
                // count, since 0 is already the default page. For example, a saved 2 with an empty
                // group list gives a count of 2, so 2 < 2 fails and the pager stays where it is.
                plan_viewpage.currentItem = index
            }
        })
        // Observation is already registered before these requests are made.
        viewModel.loadLocalGroup()
        viewModel.syncMyGroup()
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_plan_layout
    }

    override fun onStop() {
        // Saved before super.onStop so that the next initViewModel can restore the last selected
        // tab.
        activity?.let { SharePreferencesUtil.putInt(it, "last_plan_fragment_index", currentTab) }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PlanFragmentAdapter(childFragmentManager, fragments)
        plan_viewpage.adapter = adapter
        planTabLayout.setTitle(titles.toTypedArray())
        planTabLayout.setupViewPager(plan_viewpage)
        fl_set_for_other.setOnClickListener {
            startActivity(Intent(activity, PlanForOtherActivity::class.java))
        }
        fl_add.setOnClickListener {
            SelectPlanTypeDialog.show(this)
        }
        plan_viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                currentTab = p0
                // Hides the add button while the organization page is selected.
                setShowAddButton(fragments[currentTab] !is PlanOrganizationFragment)
            }
        })
        // There are at most three pages, so a limit of 2 keeps every page alive off screen.
        plan_viewpage.setOffscreenPageLimit(2)
        currentTab = plan_viewpage.currentItem
        // At this point only the two initial pages exist.
        setShowAddButton(currentTab != 1)
        initViewModel()
    }

    fun setShowAddButton(show: Boolean) {
        if (show)
            fl_add.visibility = View.VISIBLE
        else
            fl_add.visibility = View.GONE
    }

    fun syncMyGroupForInvite() {
        // The flag is set before syncing so that the resulting group update jumps to page 1.
        isFromInvite = true
        viewModel.syncMyGroup()
    }
}
