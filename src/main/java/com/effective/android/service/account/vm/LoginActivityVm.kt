package com.effective.android.service.account.vm

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Carrier one-key login. No carrier auth SDK is part of this build, so every attempt answers
 * ONEKEY_AUTH_RESULT_FAIL and LoginActivity falls back to phone login.
 */
class LoginActivityVm : ViewModel() {

    val oneKeyAuthTokenLd = MutableLiveData<String>()

    fun invokeOnKeyAuth(activity: Activity) {
        oneKeyAuthTokenLd.value = ONEKEY_AUTH_RESULT_FAIL
    }

    /**
     * Closes the carrier's auth page; with no SDK there is none open.
     */
    fun quitLoginPage() {}

    companion object {
        const val ONEKEY_AUTH_RESULT_FAIL = "ONEKEY_AUTH_RESULT_FAIL"
    }
}
