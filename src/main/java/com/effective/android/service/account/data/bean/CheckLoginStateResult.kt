/*
 * Login-check response carrying a token and the user's profile, both nullable.
 */
package com.effective.android.service.account.data.bean

import com.effective.android.service.account.UserInfoEntity

class CheckLoginStateResult {
    var token: String? = null
    var userinfo: UserInfoEntity? = null
}
