/*
 * Hosts a two-page tab pager (plan and more) with custom skinned tab views, and shows an
 * invitation dialog from two sources: emissions of the view model's popInviteYouDialogLd, and
 * clipboard text checked one second after each resume. Both sources share
 * viewModel.isPopInviteYouDialog, so only one invite dialog opens at a time. The first callback
 * passed to each dialog clears that flag again. Type 1 opens the group dialog, which can also call
 * planFragment.syncMyGroupForInvite; any other type opens the plan dialog. The pending clipboard
 * check is cancelled on pause and on destroy.
 */
package com.raldato.plan.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.raldato.plan.R
import com.raldato.plan.ui.adapter.HomeTabPagerAdapter
import com.raldato.plan.ui.dialog.InviteYouToGroupDialog
import com.raldato.plan.ui.dialog.InviteYouToPlanDialog
import com.raldato.plan.ui.widget.skin.SkinTabView
import com.raldato.plan.utils.ClipboardUtils
import com.raldato.plan.utils.SchemeUtils
import com.raldato.plan.vm.HomeFragmentVm
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.util.LogUtils
import kotlinx.android.synthetic.main.fragment_home_layout.*

class HomeFragment : BaseVmFragment<HomeFragmentVm>() {

    override fun getViewModel(): Class<HomeFragmentVm> =
        HomeFragmentVm::class.java

    override fun getLayoutRes(): Int =
        R.layout.fragment_home_layout

    // Kept as a field so the group-invite callback reaches the same PlanFragment instance that the
    // pager shows.
    val planFragment: PlanFragment = PlanFragment()

    private fun initTabViews() {
        // List order fixes the tab indices, and the loop below indexes tabTitleIds and imgIds by
        // the same i, so all three lists must keep the same length and order.
        val fragments = arrayOf<BaseFragment>(
            planFragment,
            MoreFragment()
        ).toList()
        val tabTitleIds = listOf(
            R.string.plan,
            R.string.more
        )

        val imgIds = arrayOf(
            R.drawable.se_tab_plan,
            R.drawable.se_tab_more
        )
        val adapter = HomeTabPagerAdapter(
            childFragmentManager,
            fragments
        )
        home_view_pager.adapter = adapter
        // setupWithViewPager builds the tabs from the adapter, so the custom views must be set
        // after this call; getTabAt is null-safe in case a tab is missing.
        tabLayout.setupWithViewPager(home_view_pager)
        for (i in 0 until fragments.size) {
            // context!! throws if the fragment is detached; here it runs from onActivityCreated,
            // when it is attached.
            val skinTabView = SkinTabView(context!!)
            skinTabView.setData(getString(tabTitleIds[i]), imgIds[i])
            tabLayout.getTabAt(i)?.customView = skinTabView
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LogUtils.i("HomeFragment", "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        initTabViews()
        // Scoped to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        viewModel.popInviteYouDialogLd.observe(viewLifecycleOwner) {
            it?.let {
                LogUtils.i("HomeFragment", "popInviteYouDialogLd:${viewModel.isPopInviteYouDialog}")
                if (viewModel.isPopInviteYouDialog.not()) {
                    if (it.type == 1) {
                        InviteYouToGroupDialog(
                            it.targetId,
                            it.userId,
                            {
                                viewModel.isPopInviteYouDialog = false
                            },
                            {
                                planFragment.syncMyGroupForInvite()
                            }
                        ).show(childFragmentManager, "tag_invite_you")
                    } else {
                        InviteYouToPlanDialog(it.targetId, it.userId, it.type, {
                            viewModel.isPopInviteYouDialog = false
                        }).show(childFragmentManager, "tag_invite_you")
                    }
                    // Set right after show, so a further emission or clipboard check is ignored
                    // until the dialog's first callback resets the flag.
                    viewModel.isPopInviteYouDialog = true
                }
            }
        }
        // Requested only after the observer is attached, so whatever it posts to
        // popInviteYouDialogLd reaches the code above.
        viewModel.loadUnDealPlanInvite()
    }

    // Bound to the main looper, so the delayed clipboard check runs on the UI thread, where
    // dialogs can be shown.
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i(" HomeFragment", "onDestroy")
        // A null token removes every pending callback, including an unfired clipboard check.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // The clipboard check is posted again by onResume.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.i("HomeFragment", "onResume")
        // Shortly after resuming, look for an invitation in the clipboard
        mHandler.postDelayed({
            // If the fragment has detached by the time this runs, activity is null and clipInfo is
            // null too.
            val clipInfo = activity?.let {
                ClipboardUtils.getClipBoardText(it)
            }
            SchemeUtils.toInvitation(clipInfo) { targetId, userId, type ->
                LogUtils.i("HomeFragment", "clipInfo: $clipInfo ${viewModel.isPopInviteYouDialog}")
                // Cleared before the flag check, so the same text cannot pop up again on a later
                // resume, even when this invite is skipped because a dialog is already open.
                ClipboardUtils.clearClipboard(activity)
                if (viewModel.isPopInviteYouDialog.not()) {
                    // Same type branching as the LiveData observer in onActivityCreated.
                    if (type == 1) {
                        InviteYouToGroupDialog(targetId, userId, {
                            viewModel.isPopInviteYouDialog = false
                        }, {
                            planFragment.syncMyGroupForInvite()
                        }).show(childFragmentManager, "tag_invite_you")
                    } else {
                        InviteYouToPlanDialog(targetId, userId, type, {
                            viewModel.isPopInviteYouDialog = false
                        }).show(childFragmentManager, "tag_invite_you")
                    }
                    viewModel.isPopInviteYouDialog = true
                }

            }
        }, 1000)
    }
}
