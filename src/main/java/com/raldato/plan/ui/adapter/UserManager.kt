package com.raldato.plan.ui.adapter

import com.raldato.plan.Sdks

/**
 * The signed-in user as the record adapters see it.
 */
object UserManager {
    val userId: String? get() = Sdks.account.uid
}
