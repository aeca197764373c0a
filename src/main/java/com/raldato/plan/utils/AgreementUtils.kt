/*
 * Reads and writes one boolean flag in shared preferences under a fixed key. The flag reads false
 * until setAgreementOk writes true.
 */
package com.raldato.plan.utils

import android.content.Context
import com.effective.android.base.util.SharePreferencesUtil

object AgreementUtils {

    private const val agreementKey = "app_agreement_2022502"

    fun isAgreementOk(context: Context): Boolean =
        SharePreferencesUtil.getBoolean(context, agreementKey, false)

    fun setAgreementOk(context: Context): Boolean =
        SharePreferencesUtil.putBoolean(context, agreementKey, true)
}
