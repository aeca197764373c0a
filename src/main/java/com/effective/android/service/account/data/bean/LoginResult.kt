/*
 * Login response with a token and a user profile, both possibly null.
 */
package com.effective.android.service.account.data.bean

import com.effective.android.service.account.UserInfoEntity

class LoginResult {
    var token: String? = null
    var userinfo: UserInfoEntity? = null
}
