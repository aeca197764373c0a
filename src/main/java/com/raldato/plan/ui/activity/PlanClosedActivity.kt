/*
 * Shows closed plans by hosting PlanClosedFragment under a toolbar whose navigation button closes
 * the screen.
 */
package com.raldato.plan.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.raldato.plan.R
import com.raldato.plan.ui.common.CommonActivity
import com.raldato.plan.ui.fragment.PlanClosedFragment

/**
 * @description: 用于展示已关闭的计划
 */
class PlanClosedActivity : CommonActivity() {

    companion object {

        fun start(context: Context?) {
            if (context == null) {
                return
            }
            context.startActivity(Intent(context, PlanClosedActivity::class.java))
        }
    }

    private val fragmentTag = "fragment_plan_closed"

    override fun getLayoutRes() = R.layout.activity_plan_closed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // Reuses a fragment the manager already holds under the tag, for example after recreation,
        // instead of making a new one; replace keeps a single fragment in the container.
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
            ?: PlanClosedFragment()
        supportFragmentManager.beginTransaction().replace(
            R.id.id_fragment_container, fragment, fragmentTag
        ).commit()
    }
}
