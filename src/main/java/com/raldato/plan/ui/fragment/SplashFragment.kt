/*
 * Runs the splash flow through two LiveData steps on SplashFragmentVM. loadData leads to
 * appInitLd, which triggers checkLoginDb, and its boolean result chooses home or login. loadData
 * runs at once if the policy was already agreed. Otherwise it runs only after the agreement
 * dialog's accept callback has stored consent and run the post-agreement init.
 */
package com.raldato.plan.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.raldato.plan.R
import com.raldato.plan.app.LaunchingInitUtil
import com.raldato.plan.ui.activity.SplashActivity
import com.raldato.plan.ui.dialog.PrivacyAgreementDialog
import com.raldato.plan.vm.SplashActivityVM
import com.raldato.plan.vm.SplashFragmentVM
import com.effective.android.base.fragment.BaseVmFragment
import com.effective.android.base.toast.ToastUtils

/**
 * Start screen: asks for the agreement once, loads the app init data, then opens the home screen
 * for a logged-in user or the login screen otherwise.
 */
class SplashFragment : BaseVmFragment<SplashFragmentVM>() {

    override fun getLayoutRes(): Int = R.layout.fragment_splash_layout

    override fun getViewModelClass(): Class<SplashFragmentVM> = SplashFragmentVM::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers are registered before loadData below, so neither result can arrive
        // unobserved.
        viewModel.appInitLd.observe(viewLifecycleOwner, Observer { viewModel.checkLoginDb() })
        viewModel.checkLoginDbLd.observe(viewLifecycleOwner, Observer { login ->
            val activity = activity ?: return@Observer
            if (login) {
                viewModel.registerPush()
                // The launch intent is passed on so its extras can reach the home screen.
                SplashActivityVM().gotoMain(activity, activity.intent)
                activity.finish()
            } else {
                viewModel.goLogin(activity)
            }
        })
        // The agreement is asked for only while checkAgreePolicy is false; once updateAgreePolicy
        // runs, later launches skip it.
        if (viewModel.checkAgreePolicy(requireContext())) {
            viewModel.loadData()
        } else {
            showAgreement()
        }
    }

    private fun showAgreement() {
        // Stays true until the user accepts, since declining does not clear it.
        SplashActivity.isShowingAgreement = true
        PrivacyAgreementDialog({
            SplashActivity.isShowingAgreement = false
            viewModel.updateAgreePolicy(requireContext())
            LaunchingInitUtil.afterAgreeing(requireContext())
            viewModel.loadData()
        }, {
            // Declining only shows a toast. loadData is not called, so the app stays on the splash
            // screen.
            ToastUtils.show(requireContext(), getString(R.string.splash_agreement_required))
        }).show(childFragmentManager, "PrivacyAgreementDialog")
    }
}
