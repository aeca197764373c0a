/*
 * Each call fetches the current user info from the account SDK, which may be null.
 */
package com.raldato.plan.ui.adapter

import com.raldato.plan.Sdks
import com.effective.android.service.account.UserInfoEntity

internal object HeadwearUserInfo : () -> UserInfoEntity? {
    override fun invoke(): UserInfoEntity? {
        return Sdks.account.getUserInfo()
    }
}
