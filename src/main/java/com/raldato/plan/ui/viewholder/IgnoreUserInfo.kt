/*
 * A (UserInfo) -> Unit callback that ignores every user it receives.
 */
package com.raldato.plan.ui.viewholder

import com.raldato.plan.data.bean.UserInfo

internal object IgnoreUserInfo : (UserInfo) -> Unit {
    override fun invoke(t: UserInfo) {
        //do nothing
    }
}
