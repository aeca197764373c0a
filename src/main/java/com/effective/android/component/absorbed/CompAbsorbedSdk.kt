/*
 * Declares what other modules may call on this component: get its main fragment, open its main
 * activity, or start timing from an activity or a fragment, with or without a plan id.
 */
package com.effective.android.component.absorbed

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

interface CompAbsorbedSdk {

    fun getMainFragment():Fragment

    fun goMainActivity(context: Context)
    //进入番茄
    fun goTimeClock(activity: Activity)
    fun goTimeClock(fragment: Fragment)

    //进入计划，执行该计划
    fun goTimeClock(activity: Activity, planId:String?)
    fun goTimeClock(fragment: Fragment, planId:String?)

}
