/*
 * Hosts PlanForOtherFragment in its content container and supplies MainActivityVM as its view
 * model. It has no other logic.
 */
package com.raldato.plan.ui.activity

import android.os.Bundle

import com.raldato.plan.R
import com.raldato.plan.ui.common.CommonVmActivity
import com.raldato.plan.ui.fragment.PlanForOtherFragment
import com.raldato.plan.vm.MainActivityVM

class PlanForOtherActivity : CommonVmActivity<MainActivityVM>() {


    override fun getLayoutRes(): Int {
        return R.layout.activity_plan_for_other
    }

    override fun getViewModel(): Class<MainActivityVM> {
        return MainActivityVM::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, including recreation, so the fragment is replaced again each
        // time.
        replaceFragment(R.id.content_container, PlanForOtherFragment())
    }
}
