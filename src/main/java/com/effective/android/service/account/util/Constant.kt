/*
 * Maps gender code strings and request codes used by the account screens, and sexStr turns a
 * gender code into a localized label read from the global application resources.
 */
package com.effective.android.service.account.util

import com.effective.android.base.ContextProvider
import com.effective.android.service.account.R

object Constant {
    const val EXTRA_NICK = "extra_nick"

    const val EXTRA_IMG = "extra_img"
    const val EXTRA_IMG_LIST = "extra_img_list"

    const val MALE = "1"//性别，男
    const val FEMAlE = "2"//性别，女
    const val UNKNOWN = "0" //性别，未设置
    const val REQUEST_NICK = 4//修改昵称
    const val REQUEST_USER_INFO = 100
    const val REQUEST_IMG = 101//修改头像
    const val REQUEST_CAMERA = 102//修改头像
    const val REQUEST_CORP = 103//修改头像


    /**
     * Only FEMAlE and UNKNOWN get their own labels. Any other value, including null or an
     * unexpected code such as "7", falls through to the male label.
     */
    fun sexStr(sex: String?): String {
        return when (sex) {
            FEMAlE -> {
                ContextProvider.getGlobalApplication().getString(R.string.constant_female)
            }
            UNKNOWN -> {
                ContextProvider.getGlobalApplication().getString(R.string.constant_not_set)
            }
            else -> {
                ContextProvider.getGlobalApplication().getString(R.string.constant_male)
            }
        }
    }
}
