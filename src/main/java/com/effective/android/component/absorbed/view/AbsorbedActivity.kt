/*
 * Hosts AbsorbedFragment in a single-fragment layout. Callers start it either plainly or for a
 * result, passing an optional plan id that the hosted code reads back through fromPlanId and
 * isFromPlan.
 */
package com.effective.android.component.absorbed.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.effective.android.base.activity.BaseActivity
import com.effective.android.component.absorbed.AbsorbedFragment
import com.effective.android.component.absorbed.Extras
import com.effective.android.component.absorbed.R

/**
 * Hosts AbsorbedFragment. Started for a result (REQUEST_CODE_CLOCK_TIME), its clock pages finish
 * it with the extra_clock_time_duration/_start/_end extras.
 */
class AbsorbedActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AbsorbedActivity::class.java)
            // A non-Activity context has no task to join, so a new one is needed.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun startForTimeClock(activity: Activity, planId: String?) {
            // The request code lets the caller match the result that comes back.
            activity.startActivityForResult(intent(activity, planId), Extras.REQUEST_CODE_CLOCK_TIME)
        }

        fun startForTimeClock(fragment: Fragment, planId: String?) {
            fragment.startActivityForResult(intent(fragment.requireContext(), planId), Extras.REQUEST_CODE_CLOCK_TIME)
        }

        private fun intent(context: Context, planId: String?) =
            Intent(context, AbsorbedActivity::class.java).putExtra(Extras.EXTRA_PLAN_ID, planId)
    }

    override fun getLayoutRes(): Int = R.layout.base_activity_single_fragment_layout

    fun fromPlanId(): String? = intent.getStringExtra(Extras.EXTRA_PLAN_ID)

    /**
     * Both a missing and an empty plan id mean it was not started from a plan.
     */
    fun isFromPlan(): Boolean = !fromPlanId().isNullOrEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore, the fragment manager brings the fragment back itself, so adding it
        // again would make a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.id_fragment_container, AbsorbedFragment(), AbsorbedFragment.TAG).commit()
        }
    }
}
