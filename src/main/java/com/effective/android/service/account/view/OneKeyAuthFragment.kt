/*
 * Fragment whose view is a single clickable TextView built in code. A click fetches
 * LoginActivityVm scoped to the host activity, the same instance other callers using that activity
 * get, and asks it to run one-key auth.
 */
package com.effective.android.service.account.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.effective.android.service.account.vm.LoginActivityVm

/**
 * One-key login entry: a single button that starts the carrier auth of the host's LoginActivityVm.
 */
class OneKeyAuthFragment : Fragment() {

    companion object {
        fun newInstance(): Fragment = OneKeyAuthFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(requireContext()).apply {
            text = "本机号码一键登录"
            textSize = 16f
            gravity = Gravity.CENTER
            // These values are pixels, not dp, so the spacing changes with screen density.
            setPadding(0, 48, 0, 48)
            setOnClickListener {
                ViewModelProviders.of(requireActivity()).get(LoginActivityVm::class.java).invokeOnKeyAuth(requireActivity())
            }
        }
    }
}
