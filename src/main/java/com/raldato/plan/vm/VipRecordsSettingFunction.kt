/*
 * Reads the user setting stored under the given key, passing "0" as its default.
 */
package com.raldato.plan.vm

import com.raldato.plan.data.Repository

class VipRecordsSettingFunction(
    private val key: String
) : () -> String {
    override fun invoke(): String {
        return Repository.get().loadUserSetting(key, "0")
    }


}
