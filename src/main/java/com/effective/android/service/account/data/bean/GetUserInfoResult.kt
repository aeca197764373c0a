/*
 * Response carrying only the user's profile, returned after a profile update.
 */
package com.effective.android.service.account.data.bean

import com.effective.android.service.account.UserInfoEntity

class GetUserInfoResult {
    var userinfo: UserInfoEntity? = null
}
