/*
 * Implements the component's SDK interface by forwarding each navigation call to a static starter
 * on AbsorbedActivity, passing null as the plan id where none is given. It also hands out one
 * cached AbsorbedFragment.
 */
package com.effective.android.component.absorbed

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.effective.android.base.fragment.BaseFragment
import com.effective.android.component.absorbed.view.AbsorbedActivity
import com.plugin.component.anno.AutoInjectImpl

@AutoInjectImpl(sdk = CompAbsorbedSdk::class)
class CompAbsorbedImpl : CompAbsorbedSdk {

    private var mainFragment: AbsorbedFragment? = null

    override fun goMainActivity(context: Context) {
        AbsorbedActivity.start(context)
    }

    override fun goTimeClock(activity: Activity) {
        AbsorbedActivity.startForTimeClock(activity,null)
    }

    override fun getMainFragment(): BaseFragment {
        // The fragment is created on the first request and returned on every later call, so all
        // callers share one instance for the life of this object.
        if (mainFragment == null) {
            mainFragment = AbsorbedFragment()
        }
        return mainFragment!!
    }

    override fun goTimeClock(fragment: Fragment) {
        AbsorbedActivity.startForTimeClock(fragment,null)
    }

    override fun goTimeClock(activity: Activity, planId: String?) {
        AbsorbedActivity.startForTimeClock(activity,planId)
    }

    override fun goTimeClock(fragment: Fragment, planId: String?) {
        AbsorbedActivity.startForTimeClock(fragment,planId)
    }
}
